package com.calvarex.gdx.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;

/**
 * A game table read from an internal file (UTF-8) with the priratix CSV parser.
 */
public class CsvSheet extends com.priratix.config.CsvSheet {

    public CsvSheet(String internalPath) {
        try {
            read(Gdx.files.internal(internalPath).reader("UTF-8"));
        } catch (IOException e) {
            throw new GdxRuntimeException("Cannot read " + internalPath, e);
        }
    }
}
