/*
 * Stores grid tiles in four growable two-dimensional lists, one per sign quadrant of the plane,
 * addressed by distance from the axes in whole grid units. TileAddress converts a grid coordinate
 * into a quadrant code and two non-negative indexes, and back into the unit square that tile
 * covers. getTile only reads existing tiles, while expandToAddress grows the lists up to an
 * address and creates the missing tiles at the current resolution. focusArea, updateIndex and
 * resolution are public state shared with the users of the tiles.
 */
package us.valvalia.graphingcalc.grid;

import android.graphics.RectF;

import java.util.ArrayList;

public class GridContainer {

    public class TileAddress {
        /**
         * Quadrant codes: the first letter is the sign of x and the second the sign of y, P
         * meaning zero or above and N below zero; the 0 set by the no-argument constructor matches
         * no list.
         */
        public static final byte PP_LIST        = 1,
                NP_LIST = 2,
                PN_LIST = 3,
                NN_LIST = 4;

        /**
         * l is the quadrant code; x and y are column and row indexes counted outward from the
         * axes.
         */
        public byte                                 l;
        public int                                  x, y;

        public TileAddress() {
            l = 0;
            x = 0;
            y  = 0;
        }

        public TileAddress(byte l, int x, int y) {
            this.l = l;
            this.x = x;
            this.y = y;
        }

        public double getL() {
            return l;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public void setL(byte l) {
            this.l = l;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public TileAddress(double gridX, double gridY) {
            initByGridCoordinates(gridX, gridY);
        }

        public void initByGridCoordinates(double gridX, double gridY) {
            // Indexes use the absolute value, so both sides of an axis start at 0. For gridX=-2.3,
            // gridY=0.7: x=2, y=0, and since only gridX is negative, l=NP_LIST.
            x = (int) Math.floor(Math.abs(gridX));
            y = (int) Math.floor(Math.abs(gridY));

            if (gridX >= 0) {
                if (gridY >= 0)
                    l = PP_LIST;
                else
                    l = PN_LIST;
            } else {
                if (gridY >= 0)
                    l = NP_LIST;
                else
                    l = NN_LIST;
            }
        }

        /**
         * Inverse of initByGridCoordinates; top is the larger y, because grid y grows upward. The
         * NP tile with x=2, y=0 gives left=-3, right=-2, top=1, bottom=0, which contains (-2.3,
         * 0.7). An unknown code leaves the rectangle all zero.
         */
        public RectF getTileCoordinates() {
            RectF rectF = new RectF();

            switch (l) {
                case PP_LIST:
                    rectF.left = x;
                    rectF.right = x+1;
                    rectF.top = y+1;
                    rectF.bottom = y;
                    break;
                case NP_LIST:
                    rectF.left = -x-1;
                    rectF.right = -x;
                    rectF.top = y+1;
                    rectF.bottom = y;
                    break;
                case PN_LIST:
                    rectF.left = x;
                    rectF.right = x+1;
                    rectF.top = -y;
                    rectF.bottom = -y-1;
                    break;
                case NN_LIST:
                    rectF.left = -x-1;
                    rectF.right = -x;
                    rectF.top = -y;
                    rectF.bottom = -y-1;
                    break;
            }

            return rectF;
        }
    }

    /**
     * Grid-coordinate rectangle currently on screen; top holds the larger y value.
     */
    public RectF                                focusArea = new RectF();
    /**
     * updateIndex increases on every invalidate(), so tile users can compare it with a stored
     * value to spot stale content. resolution is the one passed to new tiles.
     */
    public int                                  updateIndex = 0, resolution = 0;
    /**
     * Each list is indexed first by column x and then by row y; columns can have different
     * lengths.
     */
    public ArrayList<ArrayList<GridTile>>       ppList = new ArrayList<ArrayList<GridTile>>(),
                                                npList = new ArrayList<ArrayList<GridTile>>(),
                                                pnList = new ArrayList<ArrayList<GridTile>>(),
                                                nnList = new ArrayList<ArrayList<GridTile>>();

    /**
     * Returns null for any code other than the four constants, which getTile and expandToAddress
     * pass on as null.
     */
    public ArrayList<ArrayList<GridTile>> getList(byte quadrant) {
        switch (quadrant) {
            case TileAddress.PP_LIST:
                return ppList;
            case TileAddress.NP_LIST:
                return npList;
            case TileAddress.PN_LIST:
                return pnList;
            case TileAddress.NN_LIST:
                return nnList;
            default:
                return null;
        }
    }

    public void invalidate() {
        updateIndex++;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
        invalidate();
    }

    public int getResolution() {
        return resolution;
    }

    public GridTile getTile(TileAddress tileAddress) {
        ArrayList<ArrayList<GridTile>> referenceList = getList(tileAddress.l);

        if (referenceList == null)
            return null;

        // Out-of-range addresses return null instead of creating tiles, so reading never grows the
        // lists.
        if (tileAddress.x >= referenceList.size())
            return null;
        else if (tileAddress.y >= referenceList.get(tileAddress.x).size())
            return null;

        else
            return referenceList.get(tileAddress.x).get(tileAddress.y);
    }

    public GridTile expandToAddress(TileAddress tileAddress) {
        ArrayList<ArrayList<GridTile>> referenceList = getList(tileAddress.l);

        if (referenceList == null)
            return null;

        // For x=2 on an empty list this adds columns 0, 1 and 2, all empty.
        while (tileAddress.x >= referenceList.size())
            referenceList.add(new ArrayList<GridTile>());

        // Fills the column up to row y with new tiles at the current resolution, so every row
        // index below y also gets a tile.
        while (tileAddress.y >= referenceList.get(tileAddress.x).size())
            referenceList.get(tileAddress.x).add(new GridTile(resolution));

        return referenceList.get(tileAddress.x).get(tileAddress.y);
    }
}
