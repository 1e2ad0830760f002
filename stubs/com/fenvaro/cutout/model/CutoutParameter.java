// Stand-in for the cutout SDK's CutoutParameter (com.fenvaro.cutout, not served by any registry):
// the settings a cutout was made with, here just whether the editor draws along the cutout's mask.
package com.fenvaro.cutout.model;

public class CutoutParameter {
    private boolean useMask;

    public CutoutParameter() {
    }

    public CutoutParameter(boolean useMask) {
        this.useMask = useMask;
    }

    /** Whether outlines follow the cutout mask's exact edge. */
    public boolean isUseMask() {
        return useMask;
    }

    public void setUseMask(boolean useMask) {
        this.useMask = useMask;
    }
}
