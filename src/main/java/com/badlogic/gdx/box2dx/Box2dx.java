package com.badlogic.gdx.box2dx;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;

/**
 * Replaces libGDX's global file and audio services with wrappers so that file reads can be
 * transparently XOR-decoded. init installs the wrappers and registers a lifecycle listener that
 * reinstalls them on resume, pause and dispose. It then limits decoding to internal files and
 * excludes audio suffixes. Every FileHandle returned by the wrapped Files becomes a Box2dxFile,
 * whose read consults shouldWrap and, when selected, routes the stream through Box2dxInput. Audio
 * creation turns the handle back into a plain backend handle, so sounds and music are read
 * undecoded. The filter arrays are static and shared by all wrappers.
 */
public final class Box2dx
{
	// XOR-decodes each byte with a key derived from the number of bytes still available in the stream.
	private static final class Box2dxInput extends InputStream
	{
		public Box2dxInput(InputStream inputStream)
		{
			this.inputStream = inputStream;
		}

		private final InputStream inputStream;

		public InputStream getInputStream()
		{
			return this.inputStream;
		}

		/**
		 * Samples available() before reading, so the byte just read is keyed by a count that still
		 * included it. At end of stream, -1 is returned untouched.
		 */
		@Override public int read() throws IOException
		{
			int currentAvailable = this.getInputStream().available();
			int currentByte = this.getInputStream().read();
			
			if (currentByte == -1) return currentByte;
			
			// Masking with 0xFF keeps the result in 0..255, so a decoded byte can never be
			// mistaken for the -1 end marker.
			currentByte = (currentByte ^ mask(currentAvailable)) & 0xFF;
			
			return currentByte;
		}

		/**
		 * Bytes in one bulk read are keyed by a countdown from the pre-read available value: the
		 * first byte gets that value and each following byte one less. This matches repeated
		 * single-byte reads as long as the underlying available() reports the exact remaining
		 * count.
		 */
		@Override public int read(byte[] b) throws IOException
		{
			int currentAvailable = this.getInputStream().available();
			int numRead = this.getInputStream().read(b);
			
			// When numRead is -1 the loop does nothing and -1 is passed through.
			for(int index = 0; index < numRead; index++)
			{
				// The cast to byte keeps only the low 8 bits of the mask.
				b[index] = (byte)(b[index] ^ mask(currentAvailable - index));
			}
			
			return numRead;
		}

		@Override public int read(byte[] b, int off, int len) throws IOException
		{
			int currentAvailable = this.getInputStream().available();
			int numRead = this.getInputStream().read(b, off, len);
			
			for(int index = 0; index < numRead; index++)
			{
				// Only the filled region off..off+numRead-1 is decoded, and the key countdown
				// starts at index 0 of that region, not at off.
				b[off + index] = (byte)(b[off + index] ^ mask(currentAvailable - index));
			}

			return numRead;
		}

		/**
		 * Skipped bytes are not decoded, yet later keys stay aligned because they come from
		 * available(), not from a position counter.
		 */
		@Override public long skip(long n) throws IOException
		{
			return this.getInputStream().skip(n);
		}

		@Override public int available() throws IOException
		{
			return this.getInputStream().available();
		}

		@Override public void close() throws IOException
		{
			this.getInputStream().close();
		}

		@Override public synchronized void mark(int readlimit)
		{
			this.getInputStream().mark(readlimit);
		}

		/**
		 * After a reset the keys again follow available(), so re-read bytes decode the same way as
		 * the first time.
		 */
		@Override public synchronized void reset() throws IOException
		{
			this.getInputStream().reset();
		}

		@Override public boolean markSupported()
		{
			return this.getInputStream().markSupported();
		}
	}

	/**
	 * Reinstalls both wrappers on every lifecycle event, so Gdx.files and Gdx.audio point at the
	 * wrappers again after each one.
	 */
	private static final class Box2dxListener implements LifecycleListener
	{
		@Override public void resume ()
		{
			installServices();
		}

		@Override public void pause ()
		{
			installServices();
		}

		@Override public void dispose ()
		{
			installServices();
		}
	}

	private static final class Box2dxAudio implements Audio
	{
		private Audio getAudio()
		{
			// Gdx.app's getters return the backend's own services rather than the replaced Gdx
			// fields, so delegation does not loop back into these wrappers.
			return Gdx.app.getAudio();
		}
		
		private Files getFiles()
		{
			return Gdx.app.getFiles();
		}

		@Override public AudioDevice newAudioDevice(int samplingRate, boolean isMono)
		{
			return getAudio().newAudioDevice(samplingRate, isMono);
		}

		@Override public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono)
		{
			return getAudio().newAudioRecorder(samplingRate, isMono);
		}

		@Override public Sound newSound(FileHandle file)
		{
			// Rebuilds a plain backend handle from path and type, so the backend receives its own
			// handle type and reads the raw bytes.
			FileHandle fileHandle = getFiles().getFileHandle(file.path(), file.type());
			return getAudio().newSound(fileHandle);
		}

		@Override public Music newMusic(FileHandle file)
		{
			FileHandle fileHandle = getFiles().getFileHandle(file.path(), file.type());
			return getAudio().newMusic(fileHandle);
		}
	}

	/**
	 * Each factory method wraps the backend handle it gets, while storage queries pass straight
	 * through.
	 */
	private static final class Box2dxFiles implements Files
	{
		private Files getFiles()
		{
			return Gdx.app.getFiles();
		}

		@Override public String getExternalStoragePath()
		{
			return getFiles().getExternalStoragePath();
		}

		@Override public FileHandle getFileHandle(String path, FileType type)
		{
			return wrap(getFiles().getFileHandle(path, type));
		}

		@Override public boolean isExternalStorageAvailable()
		{
			return getFiles().isExternalStorageAvailable();
		}

		@Override public String getLocalStoragePath()
		{
			return getFiles().getLocalStoragePath();
		}

		@Override public boolean isLocalStorageAvailable()
		{
			return getFiles().isLocalStorageAvailable();
		}

		@Override public FileHandle classpath(String path)
		{
			return wrap(getFiles().classpath(path));
		}

		@Override public FileHandle internal(String path)
		{
			return wrap(getFiles().internal(path));
		}

		@Override public FileHandle external(String path)
		{
			return wrap(getFiles().external(path));
		}

		@Override public FileHandle absolute(String path)
		{
			return wrap(getFiles().absolute(path));
		}

		@Override public FileHandle local(String path)
		{
			return wrap(getFiles().local(path));
		}
	}

	private static final class Box2dxFile extends FileHandle
	{
		private Box2dxFile(FileHandle fileHandle)
		{
			// Copies file and type into FileHandle's own fields, so base-class code that reads
			// them directly sees the wrapped file. Every override still delegates to the held
			// handle.
			super();
			this.file = fileHandle.file();
			this.type = fileHandle.type();
			this.fileHandle = fileHandle;
		}

		@Override public String path()
		{
			return this.getFileHandle().path();
		}

		@Override public String name()
		{
			return this.getFileHandle().name();
		}

		@Override public String extension()
		{
			return this.getFileHandle().extension();
		}

		@Override public String nameWithoutExtension()
		{
			return this.getFileHandle().nameWithoutExtension();
		}

		@Override public String pathWithoutExtension()
		{
			return this.getFileHandle().pathWithoutExtension();
		}

		@Override public FileType type()
		{
			return this.getFileHandle().type();
		}

		@Override public File file()
		{
			return this.getFileHandle().file();
		}

		@Override public InputStream read()
		{
			// Reading is where decoding applies. The write methods below pass data through
			// unchanged, so written bytes are stored as given.
			return wrapInput(this, this.getFileHandle().read());
		}

		@Override public OutputStream write(boolean append)
		{
			return this.getFileHandle().write(append);
		}

		@Override public OutputStream write(boolean append, int bufferSize)
		{
			return this.getFileHandle().write(append, bufferSize);
		}

		@Override public void write(InputStream input, boolean append)
		{
			this.getFileHandle().write(input, append);
		}

		@Override public Writer writer(boolean append)
		{
			return this.getFileHandle().writer(append);
		}

		@Override public Writer writer(boolean append, String charset)
		{
			return this.getFileHandle().writer(append, charset);
		}

		@Override public void writeString(String string, boolean append)
		{
			this.getFileHandle().writeString(string, append);
		}

		@Override public void writeString(String string, boolean append, String charset)
		{
			this.getFileHandle().writeString(string, append, charset);
		}

		@Override public void writeBytes(byte[] bytes, boolean append)
		{
			this.getFileHandle().writeBytes(bytes, append);
		}

		@Override public void writeBytes(byte[] bytes, int offset, int length, boolean append)
		{
			this.getFileHandle().writeBytes(bytes, offset, length, append);
		}

		@Override public FileHandle[] list()
		{
			// Listed handles are wrapped too, so reads from them also go through the decoding
			// check.
			return wrapAll(this.getFileHandle().list());
		}

		@Override public FileHandle[] list(FileFilter filter)
		{
			return wrapAll(this.getFileHandle().list(filter));
		}

		@Override public FileHandle[] list(FilenameFilter filter)
		{
			return wrapAll(this.getFileHandle().list(filter));
		}

		@Override public FileHandle[] list(String suffix)
		{
			return wrapAll(this.getFileHandle().list(suffix));
		}

		@Override public boolean isDirectory()
		{
			return this.getFileHandle().isDirectory();
		}

		@Override public FileHandle child(String name)
		{
			// Navigation results are wrapped so that reads reached by walking the tree stay
			// covered.
			return wrap(this.getFileHandle().child(name));
		}

		@Override public FileHandle sibling(String name)
		{
			return wrap(this.getFileHandle().sibling(name));
		}

		@Override public FileHandle parent()
		{
			return wrap(this.getFileHandle().parent());
		}

		@Override public void mkdirs()
		{
			this.getFileHandle().mkdirs();
		}

		@Override public boolean exists()
		{
			return this.getFileHandle().exists();
		}

		@Override public boolean delete()
		{
			return this.getFileHandle().delete();
		}

		@Override public boolean deleteDirectory()
		{
			return this.getFileHandle().deleteDirectory();
		}

		@Override public void emptyDirectory()
		{
			this.getFileHandle().emptyDirectory();
		}

		@Override public void emptyDirectory(boolean preserveTree) {
			this.getFileHandle().emptyDirectory(preserveTree);
		}

		@Override public void copyTo(FileHandle dest) {
			this.getFileHandle().copyTo(dest);
		}

		@Override public void moveTo(FileHandle dest) {
			this.getFileHandle().moveTo(dest);
		}

		@Override public long length()
		{
			return this.getFileHandle().length();
		}

		@Override public long lastModified()
		{
			return this.getFileHandle().lastModified();
		}

		@Override public boolean equals(Object object)
		{
			// Equality, hash and text come straight from the inner handle.
			return this.getFileHandle().equals(object);
		}

		@Override public int hashCode()
		{
			return this.getFileHandle().hashCode();
		}

		@Override public String toString()
		{
			return this.getFileHandle().toString();
		}

		private final FileHandle fileHandle;

		public FileHandle getFileHandle()
		{
			return this.fileHandle;
		}
	}

	/**
	 * Constants of the key polynomial used by mask.
	 */
	private static final int year = Integer.parseInt("2808");
	private static final int month = Integer.parseInt("0");
	private static final int day = Integer.parseInt("20");

	/**
	 * Filters read by shouldWrap. An empty fileTypes or includeSuffixes list means that criterion
	 * imposes no restriction.
	 */
	private static final Array<FileType> fileTypes = new Array<FileType>(0);
	private static final Array<String> includeSuffixes = new Array<String>(0);
	private static final Array<String> audioSuffixes = new Array<String>(0);

	/**
	 * A single listener instance lets registerListener remove and re-add it without creating
	 * duplicates.
	 */
	private static Box2dxListener listener = new Box2dxListener();

	/**
	 * Must run after Gdx.app is set, since registration calls its lifecycle methods. Calling it
	 * again reinstalls the wrappers and replaces fileTypes and audioSuffixes rather than appending
	 * to them.
	 */
	public static void init()
	{
		registerListener();

		setFileTypes(FileType.Internal);

		String[] audioSuffixes = new String[]
		{
			"ogg",
			"wav",
			"mp3",
		};

		setAudioSuffixes(audioSuffixes);
	}

	private static final void registerListener()
	{
		installServices();
		
		// Removing first keeps repeated init calls from registering the listener twice.
		Gdx.app.removeLifecycleListener(listener);
		Gdx.app.addLifecycleListener(listener);
	}

	private static final void setFileTypes(FileType... fileTypes)
	{
		Box2dx.fileTypes.clear();
		for (FileType fileType : fileTypes) Box2dx.fileTypes.add(fileType);
	}

	@SuppressWarnings("unused") private static final void setIncludeSuffixes(String... includeSuffixes)
	{
		Box2dx.includeSuffixes.clear();
		for (String includeSuffix : includeSuffixes) Box2dx.includeSuffixes.add(includeSuffix);
	}

	private static final void setAudioSuffixes(String... audioSuffixes)
	{
		Box2dx.audioSuffixes.clear();
		for (String audioSuffix : audioSuffixes) Box2dx.audioSuffixes.add(audioSuffix);
	}

	/**
	 * Decides in three steps: a type filter, then audio exclusion, then an include filter. With
	 * init's settings, an internal "data/level.json" is decoded, an internal "music/theme.ogg" is
	 * not, and a local "save.json" is not. Suffixes are matched with plain endsWith and no dot, so
	 * "xmp3" counts as audio just like "x.mp3".
	 */
	private static final boolean shouldWrap(FileHandle fileHandle)
	{
		boolean result = false;
		
		if (fileTypes.size > 0)
		{
			FileType fileType = fileHandle.type();

			// Identity comparison is enough because FileType values are enum constants.
			boolean shouldWrap = fileTypes.contains(fileType, true);

			if (shouldWrap == false) return false;
		}

		// Audio files are read without decoding.
		for (String audioSuffix : audioSuffixes)
		{
			if (fileHandle.path().endsWith(audioSuffix)) return false;
		}
		
		// With no include suffixes, every path that passed the earlier checks is decoded.
		// Otherwise the path must end with one of them.
		if (includeSuffixes.size > 0)
		{
			for (String includeSuffix : includeSuffixes)
			{
				if (fileHandle.path().endsWith(includeSuffix))
				{
					result = true;
				}
			}
		}
		else
		{
			result = true;
		}
		
		return result;
	}

	private static final void installServices()
	{
		// Fresh wrappers are created each time; they hold no state of their own.
		Gdx.files = new Box2dxFiles();
		Gdx.audio = new Box2dxAudio();
	}
	
	private static final FileHandle wrap(FileHandle fileHandle)
	{
		// Wrapping an already wrapped handle would run the XOR a second time over bytes that were
		// already decoded.
		if (fileHandle instanceof Box2dxFile) return fileHandle;

		// A null handle fails in the constructor when it calls file().
		return new Box2dxFile(fileHandle);
	}

	private static final FileHandle[] wrapAll(FileHandle[] fileHandles)
	{
		// Wraps in place and returns the same array; a null array throws on length.
		int fileHandleCount = fileHandles.length;
		
		for(int index = 0; index < fileHandleCount; index++)
		{
			fileHandles[index] = wrap(fileHandles[index]);
		}

		return fileHandles;
	}

	private static InputStream wrapInput(FileHandle fileHandle, InputStream inputStream)
	{
		boolean shouldWrap = shouldWrap(fileHandle);
		
		if (shouldWrap) return new Box2dxInput(inputStream);
		
		return inputStream;
	}

	/**
	 * Computes the key for a byte with n bytes remaining as year + month*n*n + day*n in int
	 * arithmetic. Large n can overflow and wrap, but only the low 8 bits matter where the key is
	 * XORed in.
	 */
	private static final int mask(int n)
	{
		return (year + month * n * n + day * n);
	}
}
