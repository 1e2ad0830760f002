// Stand-in for the cutout SDK's CutoutParameter (com.fenvaro.cutout, not served by any registry):
// the settings a cutout was made with, so a later session can restore them: the mode, the chosen
// shape, the strokes drawn, and whether the editor draws along the cutout's mask.
package com.fenvaro.cutout.model;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import model.ShapeInfo;

public class CutoutParameter {
    private boolean useMask;
    private String path;
    private int operateMode;
    private int shapePosition;
    private int shapeTitlePosition;
    private List<Path> pathList = new ArrayList<>();
    private boolean useAi;
    private boolean showBackground;
    private boolean shapeCutout;
    private ShapeInfo shapeData;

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

    /** The saved cutout file. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0 cutout, 1 eraser, 2 shape, 3 repair. */
    public int getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
    }

    public int getShapePosition() {
        return shapePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    /** The eraser and repair strokes, in the order drawn. */
    public List<Path> getPathList() {
        return pathList;
    }

    public void setPathList(List<Path> pathList) {
        this.pathList = pathList;
    }

    public boolean isUseAi() {
        return useAi;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public boolean isShapeCutout() {
        return shapeCutout;
    }

    public void setShapeCutout(boolean shapeCutout) {
        this.shapeCutout = shapeCutout;
    }

    /** The shape a shape-mode cutout was made with. */
    public ShapeInfo getShapeData() {
        return shapeData;
    }

    public void setShapeInfo(ShapeInfo shapeInfo) {
        this.shapeData = shapeInfo;
    }
}
