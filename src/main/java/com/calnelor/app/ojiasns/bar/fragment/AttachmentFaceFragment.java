/*
 * Shows emoji faces in swipeable pages, each a four-column grid, with tabs bound to the pager.
 * setupPager fills faceGroups through FaceHelper.getFacePages(16) and builds one RecyclerView per
 * page on demand. Each cell loads the first frame of a GIF asset and keeps its url as a tag. A tap
 * sends the face's text form to OnFaceSelectedListener, and a long press shows that text in the
 * preview view.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.common.event.BaseListAdapter;
import com.calnelor.app.ojiasns.common.event.ItemViewHolder;
import com.calnelor.app.ojiasns.common.face.FaceHelper;
import com.calnelor.app.ojiasns.common.face.GifDecoder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.brilavia.android.base.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AttachmentFaceFragment extends Fragment implements View.OnLongClickListener {

    /**
     * Holds one inner list per pager page, and page n of the pager shows faceGroups.get(n).
     */
    ArrayList<ArrayList<String>> faceGroups = new ArrayList<>();
    int keyboardHeight;
    OnFaceSelectedListener listener;
    AssetManager assetManager;

    public static AttachmentFaceFragment newInstance(OnFaceSelectedListener listener) {
        // Creates the bound subclass so its views get wired, and the listener is set on the object
        // rather than stored in arguments.
        Fragment fragment = new AttachmentFaceFragment_();
        ((AttachmentFaceFragment) fragment).setListener(listener);
        return (AttachmentFaceFragment) fragment;
    }

    ViewPager viewPager;

    SmartTabLayout tabLayout;

    TextView preview;

    public void setListener(OnFaceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After recreation the field is empty, so take the listener from the host if it is one.
        if (listener == null) {
            if (getParentFragment() instanceof OnFaceSelectedListener) {
                listener = (OnFaceSelectedListener) getParentFragment();
            } else if (context instanceof OnFaceSelectedListener) {
                listener = (OnFaceSelectedListener) context;
            }
        }
    }

    /**
     * Must run after viewPager, tabLayout and preview are bound and while the fragment is
     * attached, since it reads the activity's assets. faceGroups is cleared and refilled on each
     * call, so it follows FaceHelper rather than any restored copy.
     */
    void setupPager() {
        faceGroups.clear();
        faceGroups.addAll(FaceHelper.getFacePages(16));
        // Each cell gets 3dp on every side, so neighbouring faces sit 6dp apart.
        final int padding = DensityUtil.dpToPx(3.0F);
        assetManager = getActivity().getAssets();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return faceGroups == null ? 0 : faceGroups.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the RecyclerView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Context context = container.getContext();
                // The pager builds each page's grid only when it needs that page, and destroyItem
                // drops it again.
                RecyclerView recyclerView = new RecyclerView(context);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.right = padding;
                        outRect.bottom = padding;
                        outRect.top = padding;
                        outRect.left = padding;
                    }
                });
                FacePagerAdapter adapter = new FacePagerAdapter();
                recyclerView.setAdapter(adapter);
                adapter.setItems(faceGroups.get(position), true);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                RecyclerView view = (RecyclerView) object;
                // The adapter is detached before the page view is removed from the pager.
                view.setAdapter(null);
                container.removeView(view);
            }
        });
        // Called after setAdapter so the tabs can read the pages.
        tabLayout.setViewPager(viewPager);
    }

    public interface OnFaceSelectedListener {
        void onFaceSelected(String faceInfo);
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a url tag the long press is not consumed, so normal handling continues. With a
        // tag it is always consumed, even when no text is found.
        if (v.getTag() == null) {
            return false;
        }
        String name = FaceHelper.getFaceText((String) v.getTag());
        if (!TextUtils.isEmpty(name)) {
            preview.setText(name);
            FaceHelper.showPreview(preview);
        }
        return true;
    }

    private class FacePagerAdapter extends BaseListAdapter {

        @Override
        protected ItemViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        protected FaceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil
                    .dpToPx
                    (40.0F)));
            return new FaceViewHolder(imageView);
        }

        @Override
        public void onItemClick(View v, int position) {
            // Items are face urls, and the listener receives the text form from FaceHelper rather
            // than the url. With no listener the tap does nothing.
            String url = (String) getItem(position);
            if (listener != null) {
                listener.onFaceSelected(FaceHelper.getFaceText(url));
            }
        }
    }

    class FaceViewHolder extends ItemViewHolder {

        ImageView imageView;

        public FaceViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            // Taps are handled by the holder itself, and long presses go to the fragment's
            // onLongClick, which reads the url tag set in loadFace.
            itemView.setOnClickListener(this);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(AttachmentFaceFragment.this);
        }

        @Override
        public void bindData(Object data) {
            loadFace((String) data);
        }

        public void loadFace(String url) {
            // The tag is set even when the image can't load, so a long press still works.
            imageView.setTag(url);
            if (url.startsWith("assets://") && assetManager != null) {
                InputStream inputStream = null;
                try {
                    inputStream = assetManager.open(url.replaceAll("assets://", ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (inputStream != null) {
                    GifDecoder decoder = new GifDecoder();
                    decoder.read(inputStream);
                    // Only the first frame is drawn, so animated faces appear still, and a stream
                    // that yields no frames leaves the image unchanged.
                    if (decoder.getFrameCount() > 0) {
                        Bitmap bitmap = decoder.getFrame(0);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }

}
