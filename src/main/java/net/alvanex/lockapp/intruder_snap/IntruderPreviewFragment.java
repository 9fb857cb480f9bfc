/*
 * Shows one intruder record's snapshot in a full view and returns to the previous screen when the
 * view is tapped. The record travels as a Serializable fragment argument. onCreateView resolves
 * its file name through IntruderSnapStore and then loads the file with Glide.
 */
package net.alvanex.lockapp.intruder_snap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bear.applock.R;
import com.bumptech.glide.Glide;

import java.io.File;

public class IntruderPreviewFragment extends Fragment {
    public static IntruderPreviewFragment newInstance(IntruderRecord entry) {
        Bundle args = new Bundle();
        args.putSerializable("intruder", entry);
        IntruderPreviewFragment fragment = new IntruderPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        ImageView imageView = view.findViewById(R.id.image_view);
        // A missing record or file name leaves the image empty but still returns the tappable
        // view.
        IntruderRecord entry = (IntruderRecord) getArguments().getSerializable("intruder");
        if (entry != null && entry.snapFile != null) {
            IntruderSnapStore snapManager = new IntruderSnapStore(getActivity());
            File imageFile = snapManager.getSnapFile(entry.snapFile);
            if (imageFile != null) {
                Glide.with(getActivity()).load(imageFile).into(imageView);
            }
        }
        // A tap anywhere on the root view acts as a back press.
        view.setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }
}
