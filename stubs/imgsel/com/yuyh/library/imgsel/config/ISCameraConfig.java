// Stand-in for the ImgSel image picker (com.yuyh.library.imgsel), which is not served: the camera's options.
package com.yuyh.library.imgsel.config;

public class ISCameraConfig {
    /**
     * This is stored only, so no photo is cropped, unlike ImgSel with needCrop set.
     */
    public boolean needCrop;
    public int aspectX, aspectY, outputX, outputY;

    public static class Builder {
        private final ISCameraConfig config = new ISCameraConfig();

        public Builder needCrop(boolean needCrop) { config.needCrop = needCrop; return this; }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public ISCameraConfig build() { return config; }
    }
}
