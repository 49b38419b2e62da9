/*
 * Uniform spatial grid laid over a rectangular level area, with cells numbered row by row as
 * column + row * columns. Cells are sized from the design width and screen height, and enough rows
 * and columns are made to cover the whole area. Entities and collision polygons are registered in
 * every cell that their bounding rect overlaps, and the resulting ID list is stored on the object.
 * Camera queries use the shared tempRect to find the cells under the view.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.PlatformService;

public class Grid {
    public int cellWidth, cellHeight;
    public int rows, columns;
    public float height, width;
    public float originX, originY;
    public GridCell[] cells;
    public boolean deallocating = false;
    public Rect tempRect = new Rect();
    public Grid(float originX, float originY, float width, float height) {
        // Cells are 1.2 times the design size; a designWidth of 1000 gives cellWidth 1200.
        this.cellWidth = (int) (GameManager.designWidth * 1.2f);
        this.cellHeight = (int) (GameManager.screenHeight * 1.2f);

        this.rows = 1;
        this.columns = 1;
        this.originX = originX;
        this.originY = originY;
        this.height = height;
        this.width = width;
        // Rounded up so the area is fully covered: height 5000 with cellHeight 1200 gives
        // ceil(4.17) = 5 rows. These assignments replace the 1 set above.
        this.rows = (int) Math.ceil(height / cellHeight);
        this.columns = (int) Math.ceil(width / cellWidth);
        this.cells = new GridCell[this.rows * this.columns];
        for (int i = 0; i < this.cells.length; i++) {
            // Each cell works out its own row, column and edges from its index.
            this.cells[i] = new GridCell(i, this.columns, this.cellWidth, this.cellHeight, originX, originY);
        }
    }

    /**
     * The flag makes a re-entrant call return at once. This drops the cell array without calling
     * each cell's deallocate, so deallocate must run first, because it reads cells.
     */
    public void releaseResources() {
        if (deallocating)
            return;
        deallocating = true;
        cells = null;
        if (tempRect != null) {
            tempRect.deallocate();
        }
        tempRect = null;
        deallocating = false;
    }

    public int[] getCellIDsForCamera() {
        // Fills the shared tempRect; the returned array holds no reference to it.
        CameraController.getCameraRect(tempRect);
        return getCellIDsForRect(tempRect.getLeft(), tempRect.getRight(), tempRect.getTop(), tempRect.getBottom());
    }

    public GridCell get(int id) { return getCell(id); }

    public GridCell getCell(int id) {
        return this.cells[id];
    }

    public int getCellID(float x, float y) {
        // Returns the ID of the cell that contains the given point
        int col = (int) ((x - this.originX) / this.cellWidth);
        int row = (int) ((y - this.originY) / this.cellHeight);
        return col + row * this.columns;
    }

    public boolean containsKey(int id) { return isValidCellID(id); }

    public boolean isValidCellID(int id) {
        return id > 0 && id < this.cells.length;
    }

    public int[] getCellIDsAtPoint(float x, float y) {
        // Uses the camera rect's size, moved by setPosition to the given point.
        Rect r = tempRect;
        CameraController.getCameraRect(r);
        r.setPosition(x, y);
        return this.getCellIDsForRect(r.getLeft(), r.getRight(), r.getTop(), r.getBottom());
    }
    public int[] getCellIDsForRect(float x1, float x2, float y1, float y2) {
        // returns IDs for each cell overlapped by the specified rect
        int TL = getCellID(x1, y1);
        int BL = getCellID(x1, y2);
        int TR = getCellID(x2, y1);
        if (TL == BL && BL == TR)
            return new int[]{TL};
        int numCols = Math.abs(TL - TR) + 1;
        int numRows = Math.abs(TL - BL) / this.columns + 1;

        int[] A = new int[numCols * numRows];
        int idx = 0;
        // Filled column by column, top to bottom; the example above yields [5, 9, 6, 10].
        for (int i = 0; i < numCols; i++) {
            A[idx++] = TL;
            int id = TL;
            for (int j = 1; j < numRows; j++) {
                id += this.columns;
                A[idx++] = id;
            }
            TL++;
        }
        return A;
    }

    /**
     * Each of these aliases re-registers through addGameObjectToCells.
     */
    public void add(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void insert(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void update(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void updateObject(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void updateGridCell(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void refreshEntity(Entity gameObject) { addGameObjectToCells(gameObject); }

    public void addGameObjectToCells(Entity gameObject) {
        // Starts empty so that, if the lookup fails below, the object gets no cells instead of
        // null.
        int[] cellIDs = new int[0];

        try {
            cellIDs = getCellIDsForRect(gameObject.left, gameObject.right, gameObject.top, gameObject.bottom);
        } catch (OutOfMemoryError e) {
            Debug.log("getCellIDForPolygon ERROR: " + gameObject);
            GameError.report("BoundingBox possibly missing: " + gameObject + ", " + (gameObject.animation.spineSkeleton != null ? gameObject.animation.spineSkeleton.skeletonPath : "no skeleton") + ", anim: " + PlatformService.getHashedString(gameObject.animation.currentAnimation));
            e.printStackTrace();
        }

        // IDs are stored even for objects that then decline registration.
        gameObject.cellID = cellIDs;

        if (!gameObject.shouldAddGameObjectToCell()) {
            return;
        }

        // Register this object with all relevant cells
        for (int j : cellIDs) {
            // IDs outside the cell array are skipped, not registered.
            if (j >= 0 && j < this.cells.length) {
                this.cells[j].registerEntity(gameObject);
            }
        }
    }

    public void addPolyToCells(CollisionPoly gameObject) {
        // Edges past the grid are pulled one unit inside it, changing the polygon's own bounds; a
        // left of -50 with origin 0 becomes 1.
        if (gameObject.left < this.originX) {
            gameObject.left = this.originX + 1;
        }
        if (gameObject.right > this.originX + this.width) {
            gameObject.right = this.originX + this.width - 1;
        }
        if (gameObject.top < this.originY) {
            gameObject.top = this.originY + 1;
        }
        if (gameObject.bottom > this.originY + this.height) {
            gameObject.bottom = this.originY + this.height - 1;
        }

        // Get the IDs of the cells to which this poly must be registered
        int cellIDs[] = getCellIDsForRect(gameObject.left, gameObject.right, gameObject.top,
                gameObject.bottom);
        gameObject.cellIDs = cellIDs;

        // Register this polygon with all relevant cells
        for (int j : cellIDs) { // For each cell this polygon must be registered with
            // After the clamping only negative IDs are filtered here.
            if (j >= 0) {
                this.cells[j].addPoly(gameObject);
            }
        }
    }

    public void addEntityToCells(Entity entity) {
        if (entity.left < this.originX) {
            entity.left = this.originX + 1;
        }
        if (entity.right > this.originX + this.width) {
            entity.right = this.originX + this.width - 1;
        }
        if (entity.top < this.originY) {
            entity.top = this.originY + 1;
        }
        if (entity.bottom > this.originY + this.height) {
            entity.bottom = this.originY + this.height - 1;
        }

        // Get the IDs of the cells to which this entity must be registered
        int cellIDs[] = getCellIDsForRect(entity.left, entity.right, entity.top,
                entity.bottom);

        // Register this entity with all relevant cells
        for (int j : cellIDs) {
            // An exception from a cell, such as an index past the array, logs the name and marks
            // the entity for removal; the loop goes on with the remaining IDs.
            try {
                if (j >= 0) {
                    this.cells[j].addEntity(entity);
                }
            } catch (Exception e) {
                Debug.log("Not inside grid Name " + entity.name);
                entity.setRemove(true);
            }
        }
        // Assigned after the loop, so it also lists IDs whose registration failed.
        entity.cellID = cellIDs;
    }

    public void paintGrid(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        for (int i = 0; i < this.cells.length; i++) {
            GridCell cell = this.cells[i];
            // Draws every cell outline, whether or not it is on screen.
            cell.paintCell(polygonSpriteBatch, cameraPoint);
        }
    }

    public void deallocate() {
        // Needs cells to be non-null, so it must run before releaseResources.
        for (int i = 0; i < this.cells.length; i++) {
            GridCell cell = this.cells[i];
            cell.deallocate();
        }
    }
}
