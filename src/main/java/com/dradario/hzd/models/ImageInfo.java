package com.dradario.hzd.models;

import java.io.Serializable;

public class ImageInfo implements Serializable{
    private static final String prefix = "file://";
    public String path;
    public long photoId;
    public ImageInfo(String imagePath) {
        path = pathAddPreFix(imagePath);
    }

    /**
     * A null path throws NullPointerException here.
     */
    public static boolean isLocalFile(String path) {
        return path.startsWith(ImageInfo.prefix);
    }
    public static String pathAddPreFix(String path) {
        if(!path.startsWith(prefix)){
            path = prefix+path;
        }
        return path;
    }

    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        if (photoId != imageInfo.photoId) return false;
        if (width != imageInfo.width) return false;
        if (height != imageInfo.height) return false;
        return !(path != null ? !path.equals(imageInfo.path) : imageInfo.path != null);

    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        // The long is folded into an int by XOR-ing its high and low 32 bits.
        result = 31 * result + (int) (photoId ^ (photoId >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
