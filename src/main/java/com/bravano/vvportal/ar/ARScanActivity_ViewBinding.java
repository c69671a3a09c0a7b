/*
 * Binds a ButterKnife layout to an ARScanActivity: the constructor looks up each required view in
 * the given source view, stores it in the activity's fields, and attaches click listeners that
 * forward to activity methods. Every view that gets a listener is also kept in a private field of
 * this class, so unbind can detach those listeners later. The constructor must run fully before
 * unbind, and unbind may be called only once. After unbind, the activity's view fields are null
 * and the views no longer call back into it.
 */
package com.bravano.vvportal.ar;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.fangyuan.app.R;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.ruffian.library.widget.RView;
import com.bravano.vvportal.customview.CircleProgressBar;

/**
 * Ties view lookups to one activity instance and undoes them in unbind.
 */
public class ARScanActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; unbind treats null here as "already unbound" and
   * throws.
   */
  private ARScanActivity target;

  /**
   * This field and the other private View fields exist only so that unbind can remove the
   * listeners set in the constructor. They hold the same objects as the matching activity fields,
   * where such fields exist.
   */
  private View viewPersonalStore;

  private View viewPersonal;

  private View viewCameraVideo;

  private View viewCameraPhoto;

  private View viewCameraSwitch;

  private View viewReset;

  private View viewReturn;

  private View viewArLinkText;

  private View viewArLinkClose;

  private View viewRecordStop;

  private View viewPlaybackReturn;

  /**
   * The views for playback return, download close and intro have no activity field. This class is
   * the only holder of their references.
   */
  private View viewDownloadClose;

  private View viewIntro;

  /**
   * Each findRequired call reports a failure using its description string, which names the field
   * and method involved, so a missing id in the layout fails here rather than later in the
   * activity.
   */
  public ARScanActivity_ViewBinding(final ARScanActivity target, View source) {
    this.target = target;

    target.cgIntro = Utils.findRequiredViewAsType(source, R.id.cg_ar_intro, "field 'cgIntro'", Group.class);
    // A local variable reused for every view that also needs a listener. It is copied into the
    // matching private field before it is reassigned.
    View view;
    target.cgScanBox = Utils.findRequiredViewAsType(source, R.id.cg_ar_scan_box, "field 'cgScanBox'", Group.class);
    target.scanLine = Utils.findRequiredView(source, R.id.ar_scan_line, "field 'scanLine'");
    target.ivLogo = Utils.findRequiredView(source, R.id.iv_ar_scan_logo, "field 'ivLogo'");
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_personal_store, "field 'ivPersonalStore' and method 'onPersonalStoreClick'");
    target.ivPersonalStore = view;
    viewPersonalStore = view;
    // ButterKnife's debouncing listener drops a click that arrives immediately after another
    // debounced click, so a fast double tap calls onPersonalStoreClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersonalStoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_personal, "field 'ivPersonal' and method 'onPersonalClick'");
    target.ivPersonal = view;
    viewPersonal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersonalClick();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.progress_ar_scan, "field 'progressView'");
    target.cgLoading = Utils.findRequiredViewAsType(source, R.id.cg_ar_scan_loading, "field 'cgLoading'", Group.class);
    target.cgPlayback = Utils.findRequiredViewAsType(source, R.id.cg_ar_scan_playback, "field 'cgPlayback'", Group.class);
    target.cgRecord = Utils.findRequiredViewAsType(source, R.id.cg_ar_record, "field 'cgRecord'", Group.class);
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_camera_video, "field 'btnCameraVideo' and method 'onCameraVideoClick'");
    target.btnCameraVideo = view;
    viewCameraVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_camera_photo, "field 'btnCameraPhoto' and method 'onCameraPhotoClick'");
    target.btnCameraPhoto = view;
    viewCameraPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraPhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_camera_switch, "field 'btnCameraSwitch' and method 'onCameraSwitchClick'");
    target.btnCameraSwitch = view;
    viewCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraSwitchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_reset, "field 'btnReset' and method 'onResetClick'");
    target.btnReset = view;
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_return, "field 'btnReturn' and method 'onScanReturnClick'");
    target.btnReturn = view;
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanReturnClick();
      }
    });
    target.circleProgress = Utils.findRequiredViewAsType(source, R.id.pro_ar_download, "field 'circleProgress'", CircleProgress.class);
    target.btnArLink = Utils.findRequiredView(source, R.id.btn_ar_link, "field 'btnArLink'");
    // The description names two methods because this view receives both a click listener and a
    // long-click listener.
    view = Utils.findRequiredView(source, R.id.btn_ar_link_text, "field 'btnArLinkText', method 'onARLinkClick', and method 'onARLinkLongClick'");
    // The typed TextView goes into the activity field, while the untyped View reference is kept
    // for removing listeners.
    target.btnArLinkText = Utils.castView(view, R.id.btn_ar_link_text, "field 'btnArLinkText'", TextView.class);
    viewArLinkText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This is the only forwarded click that passes on the clicked view.
        target.onARLinkClick(p0);
      }
    });
    // The long-click handler is not debounced. Returning true consumes the long press, so
    // releasing the finger does not also fire onARLinkClick.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onARLinkLongClick();
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_link_close, "field 'btnArLinkClose' and method 'closeARLink'");
    target.btnArLinkClose = view;
    viewArLinkClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeARLink();
      }
    });
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.cpb = Utils.findRequiredViewAsType(source, R.id.cpb_ar_loading, "field 'cpb'", CircleProgressBar.class);
    // The record progress bar is both a typed field and a click target that stops recording.
    view = Utils.findRequiredView(source, R.id.cpb_ar_record, "field 'cpbRecord' and method 'onRecordStopClick'");
    target.cpbRecord = Utils.castView(view, R.id.cpb_ar_record, "field 'cpbRecord'", CircleProgressBar.class);
    viewRecordStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordStopClick();
      }
    });
    target.labelRecord = Utils.findRequiredViewAsType(source, R.id.label_record, "field 'labelRecord'", RView.class);
    target.clSaveMask = Utils.findRequiredView(source, R.id.cl_save_mask, "field 'clSaveMask'");
    // The description names only a method because the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_playback_return, "method 'onPlaybackReturnClick'");
    viewPlaybackReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaybackReturnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_download_close, "method 'onDownloadClose'");
    viewDownloadClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ar_scan_intro, "method 'onIntroBtnClick'");
    viewIntro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIntroBtnClick();
      }
    });
  }

  /**
   * Reverses the constructor. It first clears the activity's view fields, then detaches each
   * listener, and throws if called a second time.
   */
  @Override
  public void unbind() {
    ARScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest of the work means a second call reaches the exception even
    // if the loop below fails.
    this.target = null;

    // Nulling the activity's references lets the views be collected even while the activity itself
    // still exists.
    target.cgIntro = null;
    target.cgScanBox = null;
    target.scanLine = null;
    target.ivLogo = null;
    target.ivPersonalStore = null;
    target.ivPersonal = null;
    target.progressView = null;
    target.cgLoading = null;
    target.cgPlayback = null;
    target.cgRecord = null;
    target.btnCameraVideo = null;
    target.btnCameraPhoto = null;
    target.btnCameraSwitch = null;
    target.btnReset = null;
    target.btnReturn = null;
    target.circleProgress = null;
    target.btnArLink = null;
    target.btnArLinkText = null;
    target.btnArLinkClose = null;
    target.clRoot = null;
    target.cpb = null;
    target.cpbRecord = null;
    target.labelRecord = null;
    target.clSaveMask = null;

    // These private fields are dereferenced without null checks, so the constructor must have
    // completed for unbind to succeed.
    viewPersonalStore.setOnClickListener(null);
    viewPersonalStore = null;
    viewPersonal.setOnClickListener(null);
    viewPersonal = null;
    viewCameraVideo.setOnClickListener(null);
    viewCameraVideo = null;
    viewCameraPhoto.setOnClickListener(null);
    viewCameraPhoto = null;
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
    viewArLinkText.setOnClickListener(null);
    // The link text is the only view with a second listener, so it is also the only one that needs
    // setOnLongClickListener(null).
    viewArLinkText.setOnLongClickListener(null);
    viewArLinkText = null;
    viewArLinkClose.setOnClickListener(null);
    viewArLinkClose = null;
    viewRecordStop.setOnClickListener(null);
    viewRecordStop = null;
    viewPlaybackReturn.setOnClickListener(null);
    viewPlaybackReturn = null;
    viewDownloadClose.setOnClickListener(null);
    viewDownloadClose = null;
    viewIntro.setOnClickListener(null);
    viewIntro = null;
  }
}
