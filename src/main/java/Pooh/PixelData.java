/*
 * Groups a byte pixel array with two short arrays, indices and weights.
 */
package Pooh;

public final class PixelData {
    public byte[] pixels;
    public short[] indices;
    public short[] weights;
}
