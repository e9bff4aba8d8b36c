/*
 * Loads the device's image folders and shows the current folder's photos in a three-column grid.
 * onCreate makes an empty folder list and starts LoadImagesTask. onCreateView builds the grid and
 * folder adapters over that same list. When loading ends, onFoldersLoaded refills the list in
 * place and refreshes both adapters. The activity reads the adapters, the folders and scrollToTop
 * from here.
 */
package com.ralrodor.pdf.converter.customGallery;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralrodor.pdf.converter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import gallery.DirectoryItem;

public class PhotoPickerFragment extends Fragment {
    private List<DirectoryItem> folders;
    private RecyclerView photosRecyclerView;
    private PhotoGridAdapter photoGridAdapter;
    private DirectoryAdapter folderAdapter;

    private void onFoldersLoaded(List<DirectoryItem> folderList) {
        // Refilled in place rather than replaced, because both adapters hold this list object. It
        // expects onCreateView to have built them already, since it notifies them directly.
        folders.clear();
        folders.addAll(folderList);
        photoGridAdapter.notifyDataSetChanged();
        folderAdapter.notifyDataSetChanged();
    }

    public List<DirectoryItem> getFolders() {
        return folders;
    }

    public DirectoryAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }

    public void scrollToTop() {
        photosRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Initialize folders list
            folders = new ArrayList<>();
            // Retained across activity re-creation, so onCreate and the image query are not
            // repeated; onCreateView still runs again and builds new adapters over the kept list.
            setRetainInstance(true);

            // Pass GIF display option to LoadImagesTask
            Bundle options = new Bundle();
            // Outside PhotoPickerActivity the bundle stays empty, and LoadImagesTask leaves GIFs
            // out.
            if (getActivity() instanceof PhotoPickerActivity) {
                options.putBoolean("SHOW_GIF", ((PhotoPickerActivity) getActivity()).getShowGif());
            }

            // Load images
            new LoadImagesTask(getActivity(), options, folderList -> onFoldersLoaded(folderList)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);

        try {
            // Setup display metrics
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity())
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);

            // Initialize adapters
            photoGridAdapter = new PhotoGridAdapter(getActivity(), folders, displayMetrics.widthPixels);
            // Both adapters share the folders list; the grid adapter sizes its cells from the
            // screen width in pixels.
            folderAdapter = new DirectoryAdapter(getActivity(), folders);

            // Setup RecyclerView
            photosRecyclerView = view.findViewById(R.id.rv_photos);

            // Three columns match the grid adapter's cells, each the width divided by 3.04.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            photosRecyclerView.setLayoutManager(layoutManager);
            photosRecyclerView.setAdapter(photoGridAdapter);
            // Change animations are switched off below, so notifyItemChanged rebinds a cell
            // without a cross-fade.
            photosRecyclerView.setItemAnimator(new DefaultItemAnimator());
            ((SimpleItemAnimator) Objects.requireNonNull(photosRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
