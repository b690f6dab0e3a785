/*
 * Holds an image file's raw bytes and produces recoloured Image objects by editing a run of RGB
 * triples in place. load reads the whole stream and takes the run's byte length from a 4-byte
 * big-endian field at offset 33; the triples start at offset 41. Each render method backs up the
 * triples, edits them and rewrites the CRC-32 that follows them. It then decodes with
 * Image.createImage and restores the triples, so every call starts from the loaded colours.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class PaletteImage implements Persistable
{

    private final byte headerOffsetA, headerOffsetB;
    private byte[] pixelData;
    private int pixelDataLength;
    private int pixelCount;

    /**
     * Standard reflected CRC-32 lookup table for polynomial 0xEDB88320, built on the first render.
     */
    private long[] crcTable;

    public PaletteImage(String fileName)
    {
        headerOffsetA = 33;
        headerOffsetB = 41;
        GameBase.loadResource(fileName, this);
    }

    private final void buildCrcTable()
    {
        crcTable = new long[256];
        for (int n = 0; n < crcTable.length; n++)
        {
            long value = n;
            for (int bit = 0; bit < 8; bit++)
            {
                if ((value & 1) == 1)
                    value = 0xEDB88320L ^ value >> 1;
                else
                    value >>= 1;
            }
            crcTable[n] = value;
        }
    }

    /**
     * Each swap changes only the first triple equal to its from colour, and a swap with no match
     * is skipped. Later swaps see earlier edits, so one swap can match a colour that an earlier
     * swap wrote.
     */
    public final Image render(ColorSwap[] palettes)
    {
        if (crcTable == null)
            buildCrcTable();

        byte[] savedPixels = new byte[pixelDataLength];
        System.arraycopy(pixelData, 41, savedPixels, 0, savedPixels.length);

        for (int i = 0; i < palettes.length; i++)
        {
            int offset;
            if ((offset = findPixelOffset(palettes[i])) != -1)
            {
                pixelData[offset] = palettes[i].toR;
                pixelData[offset + 1] = palettes[i].toG;
                pixelData[offset + 2] = palettes[i].toB;
            }
        }

        // the chunk checksum (from offset 37) must match the edited data before decoding
        byte[] crcBytes = MathUtil.toBytes(computeCrc(pixelData, 37, pixelDataLength + 4));
        // Bytes 4 to 7 of toBytes' result go into the four bytes right after the triples.
        for (int i = 0; i < 4; i++)
            pixelData[41 + pixelDataLength + i] = crcBytes[4 + i];

        Image image = Image.createImage(pixelData, 0, pixelData.length);
        System.arraycopy(savedPixels, 0, pixelData, 41, savedPixels.length);
        return image;
    }

    public final Image renderTinted(int baseColor, int targetColor)
    {
        if (crcTable == null)
            buildCrcTable();

        byte[] savedPixels = new byte[pixelDataLength];
        System.arraycopy(pixelData, 41, savedPixels, 0, savedPixels.length);

        int baseRed = (baseColor & 0xFF0000) >> 16;
        int baseGreen = (baseColor & 0xFF00) >> 8;
        int baseBlue = baseColor & 0xFF;

        int targetRed = (targetColor & 0xFF0000) >> 16;
        int targetGreen = (targetColor & 0xFF00) >> 8;
        int targetBlue = targetColor & 0xFF;

        int offset = 41;
        for (int index = 0; index < pixelCount; index++)
        {
            // The weights sum to 100, so after >> 8 luma ranges from 0 for black to 99 for white
            // (25500 >> 8). It is passed as the blend weight between the target and base channels.
            int luma = (0xFF & pixelData[offset]) * 30 +
                (0xFF & pixelData[offset + 1]) * 59 +
                (0xFF & pixelData[offset + 2]) * 11 >> 8;

            pixelData[offset] = (byte) MathUtil.blend(targetRed, baseRed, luma);
            pixelData[offset + 1] = (byte) MathUtil.blend(targetGreen, baseGreen, luma);
            pixelData[offset + 2] = (byte) MathUtil.blend(targetBlue, baseBlue, luma);
            offset += 3;
        }

        byte[] crcBytes = MathUtil.toBytes(computeCrc(pixelData, 37, pixelDataLength + 4));
        for (int i = 0; i < 4; i++)
            pixelData[41 + pixelDataLength + i] = crcBytes[4 + i];

        Image image = Image.createImage(pixelData, 0, pixelData.length);
        System.arraycopy(savedPixels, 0, pixelData, 41, savedPixels.length);
        return image;
    }

    /**
     * Returns the byte offset of the first matching triple, or -1.
     */
    private final int findPixelOffset(ColorSwap palette)
    {
        for (int i = 0; i < pixelCount; i++)
        {
            int offset = 41 + i * 3;
            if (pixelData[offset] == palette.fromR &&
                pixelData[offset + 1] == palette.fromG &&
                pixelData[offset + 2] == palette.fromB)
            {
                return offset;
            }
        }
        return -1;
    }

    public final void save(DataOutputStream out)
    {
    }

    public final void load(DataInputStream in)
    {
        ByteArrayBuilder builder = new ByteArrayBuilder();
        builder.readAll(in);
        pixelData = builder.getData();
        pixelDataLength = MathUtil.readBigEndian(pixelData, 33, 4)[0];
        // Example: a length of 48 gives 16 triples.
        pixelCount = pixelDataLength / 3;
    }

    /**
     * Masking with 0xFF removes the byte's sign extension before the table lookup, and the final
     * XOR inverts the register as CRC-32 requires.
     */
    private final long computeCrc(byte[] data, int offset, int length)
    {
        long crc = 0xFFFFFFFFL;
        for (int i = 0; i < length; i++)
            crc = crcTable[(int) ((crc ^ data[offset + i]) & 0xFF)] ^ crc >> 8;
        return crc ^ 0xFFFFFFFFL;
    }
}
