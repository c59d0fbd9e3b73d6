package unnamed;

/**
 * Names one image by four numbers: the file (or sheet) id, the image id, the animation frame and a
 * variant. Two keys with the same numbers are equal, so keys can be looked up in an ObjectHolder.
 */
public final class ImageKey {

    /** Standing frames for the directions up, right, down and left (0, 2, 4, 6). */
    private static final byte[] standingFrames = {37, 36, 38, 39};

    public short fileId;
    public short imageId;
    public byte frame;
    public byte variant;

    public ImageKey(short fileId, short imageId, byte frame, byte variant) {
        this.fileId = fileId;
        this.imageId = imageId;
        this.frame = frame;
        this.variant = variant;
    }

    public ImageKey(ImageKey other) {
        this(other.fileId, other.imageId, other.frame, other.variant);
    }

    /**
     * Reads a key from a text token such as "<Image:2_5>" or "<Image:3_0_38_0> ": the numbers
     * between "<Image:" and ">", separated by "_"; missing numbers are 0.
     */
    public ImageKey(String token) {
        String numbers = token.substring(token.indexOf("<Image:") + 7, token.indexOf(">"));
        short[] values = new short[4];
        int start = 0;
        for (int i = 0; i < values.length && start <= numbers.length(); i++) {
            int end = numbers.indexOf('_', start);
            if (end == -1) {
                end = numbers.length();
            }
            values[i] = Short.parseShort(numbers.substring(start, end));
            start = end + 1;
        }
        this.fileId = values[0];
        this.imageId = values[1];
        this.frame = (byte) values[2];
        this.variant = (byte) values[3];
    }

    /**
     * The resource name without the leading "/", made from the numbers alone: "33_36", or
     * "3_0_38_0" when the frame or the variant is set.
     */
    public String getFileName() {
        StringBuffer name = new StringBuffer().append(this.fileId).append('_').append(this.imageId);
        if (this.frame != 0 || this.variant != 0) {
            name.append('_').append(this.frame).append('_').append(this.variant);
        }
        return name.toString();
    }

    /**
     * The frame of a counter in the given pose looking in the given direction (0 up, 2 right, 4
     * down, 6 left). Pose 0 is standing, any other pose (3 is speaking) uses the frames after the
     * walking frames: 48 up, 49 right, 50 down, 51 left.
     */
    public static byte frameFor(byte pose, byte direction) {
        if (pose == 0) {
            return standingFrames[(direction / 2) & 3];
        }
        return (byte) (48 + ((direction / 2) & 3));
    }

    public boolean equals(Object other) {
        if (!(other instanceof ImageKey)) {
            return false;
        }
        ImageKey key = (ImageKey) other;
        return key.fileId == this.fileId && key.imageId == this.imageId && key.frame == this.frame
                && key.variant == this.variant;
    }

    public int hashCode() {
        return ((this.fileId * 31 + this.imageId) * 31 + this.frame) * 31 + this.variant;
    }
}
