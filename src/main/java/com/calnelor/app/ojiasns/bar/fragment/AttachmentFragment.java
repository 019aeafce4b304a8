/*
 * Hosts the attachment panel, a three-page pager holding a photo page, a voice recording page and
 * the face picker, and opens at the page given to newInstance. Activity results are forwarded to
 * every live child page, and collectResults reads the children back into one Bundle for the
 * caller. The face page gets the listener taken from the host activity in onAttach.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentFragment extends Fragment {

    int position;

    /**
     * The page index travels in the arguments under "attachment", so it survives recreation, and
     * restoreArguments reads it back.
     */
    public static AttachmentFragment newInstance(int position) {
        Fragment f = new AttachmentFragment_();
        Bundle args = new Bundle();
        args.putInt("attachment", position);
        f.setArguments(args);
        return (AttachmentFragment) f;
    }

    NonMotionViewPager viewPager;

    void setupPager() {
        // With three pages, a limit of 10 keeps every page's fragment alive, so onActivityResult
        // and collectResults reach all of them and not just the visible one.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(new AttachmentPagerAdapter(getChildFragmentManager()));
        setPage(position);
    }

    public void setPage(int position) {
        // Passing false jumps to the page without scrolling through the pages in between.
        viewPager.setCurrentItem(position, false);
    }

    AttachmentFaceFragment.OnFaceSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the activity doesn't implement the interface, and the face page then
        // looks for a listener itself when it attaches.
        if (activity instanceof AttachmentFaceFragment.OnFaceSelectedListener) {
            listener = (AttachmentFaceFragment.OnFaceSelectedListener) activity;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getFragments can return null or hold null slots, hence both checks, and each live child
        // receives the same result.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Photos are stored by position as img01, img02 and so on, so a tenth photo would be img10,
     * and the photo page also adds src. audio and audioTime are added only when a record file
     * exists and duration exceeds 1000. A page that isn't alive adds nothing, so with no live
     * pages the Bundle is empty.
     */
    public Bundle collectResults() {
        Bundle b = new Bundle();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment instanceof AttachmentPhotoFragment) {
                        ArrayList<PhotoModel> photos = ((AttachmentPhotoFragment) fragment).getPhotos();
                        if (photos != null && !photos.isEmpty()) {
                            for (int i = 0; i < photos.size(); i++) {
                                PhotoModel photoModel = photos.get(i);
                                File file = new File(photoModel.originalPath.replaceAll("file://", ""));
                                b.putSerializable(String.format("img%02d", i + 1), file);
                            }
                        }
                        // Written even when no photos were picked.
                        b.putBoolean("src", ((AttachmentPhotoFragment) fragment).isFromSource());
                    } else if (fragment instanceof AttachmentRecordFragment) {
                        AttachmentRecordFragment recordFragment = (AttachmentRecordFragment) fragment;
                        File file = recordFragment.getRecordFile();
                        if (file != null && recordFragment.duration > 1000L) {
                            b.putSerializable("audio", file);
                            // Stored as a string, so a duration of 2500 becomes "2500".
                            b.putString("audioTime", String.valueOf(recordFragment.duration));
                        }
                    }
                }
            }
        }
        return b;
    }

    private class AttachmentPagerAdapter extends FragmentStatePagerAdapter {

        public AttachmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = AttachmentPhotoFragment.newInstance(9);
                    break;
                case 1:
                    fragment = AttachmentRecordFragment.newInstance();
                    break;
                case 2:
                    fragment = AttachmentFaceFragment.newInstance(listener);
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

}
