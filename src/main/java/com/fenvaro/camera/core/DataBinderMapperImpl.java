/*
 * Maps a layout id and its inflated root view to a binding class for three editor layouts,
 * checking the view's tag before building one. Layout ids are first turned into small local codes
 * through layoutIdMap, and a switch on that code picks the binding. Other layouts are left to the
 * mapper listed in collectDependencies.
 */
package com.fenvaro.camera.core;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import camera.ui.binding.EditorBinding;
import camera.ui.binding.GiftCardBindingImpl;
import camera.ui.binding.GiftPanelBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because the SparseIntArray lookup returns 0 for an absent key.
   */
  private static final int LAYOUT_CAMEDITORLAYOUT = 1;

  private static final int LAYOUT_CamEditorNorTopBar = 2;

  private static final int LAYOUT_CamEditorPinTopBar = 3;

  private static final SparseIntArray layoutIdMap = new SparseIntArray(3);

  static {
    layoutIdMap.put(LayoutIds.cam_editor, LAYOUT_CAMEDITORLAYOUT);
    layoutIdMap.put(LayoutIds.cam_editor_nor_top_bar, LAYOUT_CamEditorNorTopBar);
    layoutIdMap.put(LayoutIds.cam_editor_pin_top_bar, LAYOUT_CamEditorPinTopBar);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Layouts not handled here are looked up through this base adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    // Zero means the layout id is not one of the three, so the method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CAMEDITORLAYOUT: {
          // The tag must match exactly; a view carrying another layout's tag throws here instead
          // of falling through to another case.
          if("layout/cam_editor_layout_0".equals(tag)) {
            return new EditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for cam_editor_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CamEditorNorTopBar: {
          if("layout/cam_editor_nor_top_bar_0".equals(tag)) {
            return new GiftCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cam_editor_nor_top_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_CamEditorPinTopBar: {
          if("layout/cam_editor_pin_top_bar_0".equals(tag)) {
            return new GiftPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cam_editor_pin_top_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    // For several root views only the first view's tag is checked, and null is returned even for
    // the three known layouts.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
