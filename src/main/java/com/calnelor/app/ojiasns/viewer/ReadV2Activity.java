/*
 * Full-screen reader that hosts a ReadFragment and, on demand, a catalog ReadMenuFragment over it.
 * After the layout is set, the subclass calls setupReader, which installs the reader and a
 * listener that lazily builds and shows the catalog. Chapter picks arrive as ChapterRef events on
 * the main thread and reload the reader, while back and volume keys drive the reader's own
 * navigation.
 */
package com.calnelor.app.ojiasns.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.calnelor.app.ojiasns.R;

import de.greenrobot.event.EventBus;
import com.calnelor.app.ojiasns.bar.model.Chapter;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.viewer.fragment.ReadFragment;
import com.calnelor.app.ojiasns.viewer.fragment.ReadFragment_;
import com.calnelor.app.ojiasns.viewer.fragment.ReadMenuFragment;
import com.calnelor.app.ojiasns.viewer.fragment.ReadMenuFragment_;
import com.calnelor.app.ojiasns.viewer.helper.ViewerSettings;
import com.calnelor.app.ojiasns.viewer.model.ChapterRef;

public class ReadV2Activity extends BaseActivity {

    long bookId;

    long initialChapterId;

    long barId;

    String barName;

    private ReadFragment readFragment;
    private ReadMenuFragment menuFragment;

    public static void start(Activity activity, long bookId, long initialChapterId){
        // barId is not passed here, so the field keeps its default of 0.
        Intent i = new Intent(activity, ReadV2Activity_.class);
        i.putExtra("bookId", bookId);
        i.putExtra("initialChapterId", initialChapterId);
        activity.startActivity(i);
    }

    public static void startWithBar(Activity activity, long bookId, long initialChapterId, long barId){
        Intent i = new Intent(activity, ReadV2Activity_.class);
        i.putExtra("bookId", bookId);
        i.putExtra("initialChapterId", initialChapterId);
        i.putExtra("barId", barId);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the subclass inflates the layout; color mode 1 is dark, anything else
        // light.
        if (ViewerSettings.getColorMode() == 1){
            setTheme(R.style.Read_Catalog_Theme_Dark);
        }else {
            setTheme(R.style.Read_Catalog_Theme_Light);
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with unregister in onDestroy, so ChapterRef events reach onEventMainThread only
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     *  设置阅读页
     */
    void setupReader(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        readFragment = new ReadFragment_();
        readFragment.barId = this.barId;
        readFragment.barName = this.barName;
        readFragment.bookId = this.bookId;
        readFragment.initialChapterId = this.initialChapterId;
        // The reader sits on the back stack as "main"; onBackPressed never pops it directly but
        // asks the reader to exit.
        transaction.replace(R.id.container, readFragment).addToBackStack("main").commit();

        readFragment.setCatalogListener(new ReadFragment.CatalogListener() {
           @Override
           public void onShowCatalog() {
               long currentChapterId = -1;

               if (readFragment.readProgress != null){
                   currentChapterId = readFragment.readProgress.chapterId;
               }

               // The menu is built once and reused, so its currentChapterId keeps the first value;
               // scrollToChapter below moves it to the current chapter on each opening.
               if (menuFragment == null){
                   menuFragment = new ReadMenuFragment_();
                   Bundle args = new Bundle();
                   menuFragment.bookId = ReadV2Activity.this.bookId;
                   menuFragment.currentChapterId = currentChapterId;
                   menuFragment.setArguments(args);
               }

               if (!menuFragment.isAdded()){
                   try {

                       // Added over the reader rather than replacing it, so the reader keeps its
                       // state; popping "catalog" plays the close animation. A commit after state
                       // is saved throws, and the catalog is then not shown.
                       getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_open_enter, 0, 0, R.anim.activity_close_exit)
                               .addToBackStack("catalog").add(R.id.container, menuFragment).commit();

                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }

               menuFragment.scrollToChapter(currentChapterId);
           }
       });
    }


    /**
     * For each posted ChapterRef the reader jumps to page 1 of that chapter, clears what it showed
     * and closes its menu.
     */
    public void onEventMainThread(ChapterRef chapterRef){
        if (readFragment != null){
            readFragment.readProgress.chapterId = ((Chapter) chapterRef.chapter).id;
            readFragment.readProgress.pageIndex = 1;
            readFragment.loadChapter(this, chapterRef.chapter, ReadFragment.LoadType.CLEAR);

            readFragment.hideMenu();
        }
    }


    @Override
    public void onBackPressed() {

        // While the catalog is visible, back pops it; otherwise the reader decides how to leave.
        if (menuFragment != null && menuFragment.isVisible()) {
            super.onBackPressed();
        }else {
            readFragment.exitReader();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With volume keys enabled, down turns to the next page and up to the previous, and the
        // press is consumed.
        if(ViewerSettings.isVolumeKeysEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                readFragment.onNextClick();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                readFragment.onPreviousClick();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isVolumeKeysEnabled = ViewerSettings.isVolumeKeysEnabled();
        // The matching key-up events are consumed too, so the system does not also act on them;
        // both handlers read the same setting.
        if(isVolumeKeysEnabled){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
