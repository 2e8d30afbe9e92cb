// Stand-in for the ImgSel image picker (com.yuyh.library.imgsel), which is not served: the gallery's options.
package com.yuyh.library.imgsel.config;

public class ISListConfig {
    /**
     * ISNav reads only title, multiSelect and maxNum. The rest are stored only, so there is no
     * crop, camera tile or remembered pick, unlike ImgSel.
     */
    public boolean multiSelect, rememberSelected, needCrop, needCamera;
    public String title, allImagesText;
    public int titleColor, titleBgColor, aspectX, aspectY, outputX, outputY, maxNum = 1;

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) { config.multiSelect = multiSelect; return this; }
        public Builder rememberSelected(boolean remember) { config.rememberSelected = remember; return this; }
        public Builder title(String title) { config.title = title; return this; }
        public Builder titleColor(int color) { config.titleColor = color; return this; }
        public Builder titleBgColor(int color) { config.titleBgColor = color; return this; }
        public Builder allImagesText(String text) { config.allImagesText = text; return this; }
        public Builder needCrop(boolean needCrop) { config.needCrop = needCrop; return this; }
        public Builder needCamera(boolean needCamera) { config.needCamera = needCamera; return this; }
        public Builder maxNum(int maxNum) { config.maxNum = maxNum; return this; }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public ISListConfig build() { return config; }
    }
}
