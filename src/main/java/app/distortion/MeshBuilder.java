/*
 * Builds the vertex and index arrays for a two-eye lens-correction grid from a HeadsetProfile.
 * buildVertices lays a columns × rows grid per eye over the distorted tangent range, maps each
 * point to its undistorted position on screen, and stores five floats per vertex. buildIndices
 * numbers those vertices in the same order, eye by eye and row by row, so both must be called with
 * the same columns and rows. buildVertices needs at least 2 of each, since it divides by columns −
 * 1 and rows − 1.
 */
package app.distortion;

/**
 * 构建器类
 */

public class MeshBuilder

{
    private HeadsetProfile profile;


    public MeshBuilder(HeadsetProfile profile) {
        this.profile = profile;
    }

    /**
     * Two triangles of six indices per cell, for (columns − 1) × (rows − 1) cells per eye; 20 × 20
     * gives 4332. A cell is emitted at each vertex that has a row above and a column to its left,
     * using the vertex, its left neighbour, the vertex above (vertex − columns) and the one
     * above-left.
     */
    public short[] buildIndices(int columns, int rows) {
        short[] indices = new short[(columns - 1) * 2 * (rows - 1) * 6];
        int halfColumns = columns / 2;
        int halfRows = rows / 2;
        short offset = 0;
        // Keeps counting across both eyes, so the second eye's indices start at columns × rows,
        // where buildVertices writes that eye.
        int vertex = 0;
        for (int eye = 0; eye < 2; eye++) {
            for (int row = 0; row < rows; row++) {
                int column = 0;
                while (column < columns) {
                    if (column != 0 && row != 0) {
                        int above = vertex - columns;
                        // the diagonal of each cell depends on its quadrant
                        if ((column <= halfColumns) == (row <= halfRows)) {
                            indices[offset++] = (short) vertex;
                            indices[offset++] = (short) (above - 1);
                            indices[offset++] = (short) above;
                            indices[offset++] = (short) (above - 1);
                            indices[offset++] = (short) vertex;
                            indices[offset++] = (short) (vertex - 1);
                        } else {
                            indices[offset++] = (short) (vertex - 1);
                            indices[offset++] = (short) above;
                            indices[offset++] = (short) vertex;
                            indices[offset++] = (short) above;
                            indices[offset++] = (short) (vertex - 1);
                            indices[offset++] = (short) (above - 1);
                        }
                    }
                    column++;
                    vertex++;
                    // Indices are stored as shorts, so the 2 × columns × rows vertices must fit
                    // that range; 20 × 20 gives 800.
                    vertex = (short) vertex;
                }
            }
        }

        return indices;
    }

    /**
     * Each vertex gets a clip-space x and y, then grid u and v in 0..1, then the eye index 0 or 1;
     * 20 × 20 fills 4000 floats.
     */
    public float[] buildVertices(int columns, int rows) {
        float[] vertices = new float[columns * 2 * rows * 5];
        // All three are fresh objects, so the mirroring after each eye changes nothing held by the
        // profile.
        double[] tangents = this.profile.computeFovTangents();
        double[] fovRect = this.profile.computeInverseFov();
        ViewportRect viewport = this.profile.toViewportRect(fovRect);
        int vertex = 0;
        for (int eye = 0; eye < 2; eye++) {
            for (int row = 0; row < rows; row++) {
                int column = 0;
                while (column < columns) {
                    double u = (double) column / (columns - 1);
                    double v = (double) row / (rows - 1);
                    // The grid point is a tangent pair in the distorted range. Its distance from
                    // the axis goes through inverse, and the direction is kept while the length is
                    // replaced, giving the undistorted pair x·r′/r, y·r′/r.
                    double x = DisplayUtils.lerp(tangents[0], tangents[2], u);
                    double y = DisplayUtils.lerp(tangents[3], tangents[1], v);
                    double radius = Math.sqrt(x * x + y * y);
                    double undistorted = this.profile.getDistortion().inverse(radius);
                    // Normalises the undistorted tangents to 0..1 across fovRect, whose entries
                    // are left [0], top [1], right [2] and bottom [3].
                    double screenU = (x * undistorted / radius - fovRect[0]) / (fovRect[2] - fovRect[0]);
                    double screenV = (y * undistorted / radius - fovRect[3]) / (fovRect[1] - fovRect[3]);
                    // Places the point inside the viewport fraction of the screen and maps 0..1 to
                    // −1..1; with viewport x 0 and width 0.5, screenU 0 gives −1 and screenU 1
                    // gives 0, the screen centre.
                    double posX = (viewport.getX() + screenU * viewport.getWidth() - 0.5) * 2.0;
                    double posY = (viewport.getY() + screenV * viewport.getHeight() - 0.5) * 2.0;
                    int idx = vertex * 5;
                    vertices[idx + 0] = (float) posX;
                    vertices[idx + 1] = (float) posY;
                    vertices[idx + 2] = (float) u;
                    vertices[idx + 3] = (float) v;
                    vertices[idx + 4] = eye;
                    column++;
                    vertex++;
                }
            }
            // mirror the ranges horizontally for the other eye
            double tangentWidth = tangents[2] - tangents[0];
            // Both ranges swap and negate their ends, so {−0.590, 0.821} becomes {−0.821, 0.590};
            // the viewport x becomes 1 − (x + width), so x 0 with width 0.5 moves to 0.5.
            tangents[0] = -(tangents[0] + tangentWidth);
            tangents[2] = tangentWidth - tangents[2];
            double fovWidth = fovRect[2] - fovRect[0];
            fovRect[0] = -(fovRect[0] + fovWidth);
            fovRect[2] = fovWidth - fovRect[2];
            viewport.setX(1.0 - (viewport.getX() + viewport.getWidth()));
        }
        return vertices;
    }


}
