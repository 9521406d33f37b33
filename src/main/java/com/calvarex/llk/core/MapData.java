/*
 * Reads the current level's Tiled map and turns four tile layers into lists of occupied grid cells
 * with their tile ids. The map path comes from PlayerInfo when the instance is created. Each named
 * layer is scanned column by column and every non-empty cell becomes a GridPoint. The map is then
 * disposed so that only these lists remain. The layers must exist under the names block1, block2,
 * ice1 and ice2.
 */
package com.calvarex.llk.core;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.Array;

public class MapData {
    /**
     * Fixed at construction, so a MapData always reflects the level that was current when it was
     * built.
     */
    private final String levelMapPath = PlayerInfo.getLevelMapPath();
    private final Array<GridPoint> block1;
    private final Array<GridPoint> block2;
    private final Array<GridPoint> ice2;
    private final Array<GridPoint> ice1;
    public MapData(){
        ice1 = new Array<GridPoint>();
        ice2 = new Array<GridPoint>();
        block1 = new Array<GridPoint>();
        block2 = new Array<GridPoint>();

        //将地图的block图层数据转换为基础方块数据
        TiledMap levelMap = new TmxMapLoader().load(levelMapPath);
        TiledMapTileLayer tiledblock1 = (TiledMapTileLayer) levelMap.getLayers().get("block1");
        TiledMapTileLayer tiledblock2 = (TiledMapTileLayer) levelMap.getLayers().get("block2");
        TiledMapTileLayer tiledice1 = (TiledMapTileLayer) levelMap.getLayers().get("ice1");
        TiledMapTileLayer tiledice2 = (TiledMapTileLayer) levelMap.getLayers().get("ice2");

        // x is the outer loop, so each list runs column by column from x = 0. Empty cells are
        // skipped and leave no entry.
        for (int x = 0; x < tiledblock1.getWidth(); x++) {
            for (int y = 0; y < tiledblock1.getHeight(); y++) {
                TiledMapTileLayer.Cell cell = tiledblock1.getCell(x, y);
                if (cell != null) {
                    int id = cell.getTile().getId();
                    block1.add(new GridPoint(x, y, id));            //基础方块的类型是地图的id
                }
            }
        }

        for (int x = 0; x < tiledice1.getWidth(); x++) {
            for (int y = 0; y < tiledice1.getHeight(); y++) {
                TiledMapTileLayer.Cell cell = tiledice1.getCell(x, y);
                if (cell != null) {
                    int id = cell.getTile().getId();
                    ice1.add(new GridPoint(x, y, id));
                }
            }
        }

        for (int x = 0; x < tiledblock2.getWidth(); x++) {
            for (int y = 0; y < tiledblock2.getHeight(); y++) {
                TiledMapTileLayer.Cell cell = tiledblock2.getCell(x, y);
                if (cell != null) {
                    int id = cell.getTile().getId();
                    block2.add(new GridPoint(x, y, id));
                }
            }
        }

        for (int x = 0; x < tiledice2.getWidth(); x++) {
            for (int y = 0; y < tiledice2.getHeight(); y++) {
                TiledMapTileLayer.Cell cell = tiledice2.getCell(x, y);
                if (cell != null) {
                    int id = cell.getTile().getId();
                    ice2.add(new GridPoint(x, y, id));
                }
            }
        }
        // Only the cell lists are kept, so the map and its tileset textures are released here.
        levelMap.dispose();
    }

    /**
     * The getters return the live lists, so a change made by one caller is seen by every other
     * holder.
     */
    public Array<GridPoint> getBlock1() {
        return block1;
    }
    public Array<GridPoint> getBlock2() {
        return block2;
    }
    public Array<GridPoint> getIce1() {
        return ice1;
    }
    public Array<GridPoint> getIce2(){
        return ice2;
    }

    /**
     * Describes one occupied cell: its column, its row and the tile id from the layer.
     */
    public static class GridPoint{
        final int x;
        final int y;
        final int id;

        public GridPoint(int x,int y,int id){
            this.x = x;
            this.y = y;
            this.id = id;
        }
    }
}
