package com.fenvaro.photos.selrolia;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.List;

/**
 * Compares an old and a new list with an item callback and reports the steps from one to the other.
 */
public final class DiffHelper {
    private DiffHelper() {
    }

    public static <T> void dispatchDiff(final List<T> oldList, final List<T> newList,
                                        final DiffUtil.ItemCallback<T> itemCallback,
                                        ListUpdateCallback updateCallback) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return itemCallback.areItemsTheSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return itemCallback.areContentsTheSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return itemCallback.getChangePayload(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }
        }).dispatchUpdatesTo(updateCallback);
    }
}
