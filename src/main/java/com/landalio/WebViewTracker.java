/*
 * Keeps a set of WebViews registered for one Context. On a view's first registration while the app
 * is reported in the foreground, it schedules a task on that view which installs a
 * WebSupportWebViewClient and calls reloadPending on a BehavioWebView. add logs through LogBridge
 * and leaves early when the app is not in the foreground or the view is already present; otherwise
 * it posts the task and records the view. remove logs and drops a present view, and clear empties
 * the set without logging. Log tags and messages are built at run time by StringDecoder, with the
 * context's class name and the view id appended.
 */
package com.landalio;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.landalio.android.BehavioWebView;
import com.landalio.android.LogBridge;
import com.landalio.android.WebSupportWebViewClient;

import java.util.HashSet;
import java.util.Set;

public class WebViewTracker {

  // State for opaque consistency checks; it has no effect on the results.
  public static int counterBase = 1;

  public static int counterLimit = 31;

  public static int counterState = 0;

  public static int modulus = 2;

  /**
   * Decoded once when the class is initialized; the static block assigns it after the counter
   * check, before any instance exists.
   */
  private static final String logTag;

  static {
    String decoded =
        StringDecoder.decodeSecondaryInterned(
            "",
            (char) (ConstantSourceD.key() ^ 0x8f820cfd),
            (char) (ConstantSourceD.key() ^ 0x8f820c56),
            (char) (XorKeyB.key() ^ 0x5a0aef7f));
    if ((counterBase + counterLimit) * counterLimit % modulus != counterState) {
      counterLimit = twentyNine();
      counterState = twentyNine();
    }
    logTag = decoded;
  }

  public static int twentyNine() {
    return 29;
  }

  public static int zero() {
    return 0;
  }

  /**
   * Simple class name of the Context, e.g. an activity class named MainActivity gives
   * "MainActivity"; it is captured once and appended to every log message.
   */
  private final String contextName;

  public WebViewTracker(@NonNull Context context) {
    contextName = context.getClass().getSimpleName();
  }

  /**
   * Membership follows View identity, since View does not override equals, so only the same
   * instance counts as a duplicate.
   */
  private final Set<WebView> trackedViews = new HashSet<>();

  public void add(@NonNull WebView view) {
    if (counterLimit * (counterBase + counterLimit) % modulus != 0) {
      counterLimit = twentyNine();
      counterBase = twentyNine();
    }
    // When the runtime reports the app in the background, the view is neither recorded nor given
    // the client, so a later add in the foreground still sets it up.
    if (!LandaLioRuntime.isInForeground()) {
      LogBridge.d(
          StringDecoder.decodeInterned(
              "",
              (char) (PseudoRandomSource.nextValue() ^ 0xd43d0676),
              (char) (XorKeyB.key() ^ 0x5a0aef7c)),
          StringDecoder.decodeInterned(
                  "",
                  (char) (ConstantSourceC.key() ^ 0x8e3f3ed8),
                  (char) (XorKeyB.key() ^ 0x5a0aef79))
              + contextName
              + StringDecoder.decodeInterned(
                  "",
                  (char) (XorKeyB.key() ^ 0x5a0aefa1),
                  (char) (ConstantSourceC.key() ^ 0x8e3f3ec8)));
      return;
    }
    LogBridge.d(
        StringDecoder.decodeInterned(
            "",
            (char) (ConstantSourceD.key() ^ 0x8f820cb3),
            (char) (PseudoRandomSource.nextValue() ^ 0xd43d06cd)),
        StringDecoder.decodeInterned(
                "",
                (char) (PseudoRandomSource.nextValue() ^ 0xd43d06f0),
                (char) (XorKeyB.key() ^ 0x5a0aef7c))
            + contextName
            + StringDecoder.decodeInterned(
                "",
                (char) (XorKeyB.key() ^ 0x5a0aef00),
                (char) (ConstantSourceD.key() ^ 0x8f820c6e))
            + view.getId());
    // A repeated add only logs at info level and returns, so the client swap and reloadPending run
    // once per stay in the set; after remove or clear, the view can be set up again.
    if (trackedViews.contains(view)) {
      LogBridge.i(
          StringDecoder.decodeSecondaryInterned(
              "",
              (char) (PseudoRandomSource.nextValue() ^ 0xd43d06e6),
              (char) (XorKeyB.key() ^ 0x5a0aef96),
              (char) (ConstantSourceC.key() ^ 0x8e3f3ecd)),
          StringDecoder.decodeInterned(
                  "",
                  (char) (XorKeyB.key() ^ 0x5a0aefda),
                  (char) (ConstantSourceD.key() ^ 0x8f820c62))
              + contextName
              + StringDecoder.decodeSecondaryInterned(
                  "",
                  (char) (PseudoRandomSource.nextValue() ^ 0xd43d0690),
                  (char) (PseudoRandomSource.nextValue() ^ 0xd43d06d3),
                  (char) (ConstantSourceD.key() ^ 0x8f820c6c))
              + view.getId());
      return;
    }
    LogBridge.i(
        StringDecoder.decodeInterned(
            "",
            (char) (ConstantSourceD.key() ^ 0x8f820cff),
            (char) (ConstantSourceD.key() ^ 0x8f820c63)),
        StringDecoder.decodeSecondaryInterned(
                "",
                (char) (XorKeyB.key() ^ 0x5a0aefa1),
                (char) (PseudoRandomSource.nextValue() ^ 0xd43d061a),
                (char) (ConstantSourceC.key() ^ 0x8e3f3ec9))
            + contextName
            + StringDecoder.decodeSecondaryInterned(
                "",
                (char) (ConstantSourceC.key() ^ 0x8e3f3e88),
                (char) (PseudoRandomSource.nextValue() ^ 0xd43d06f3),
                (char) (ConstantSourceC.key() ^ 0x8e3f3ecd))
            + view.getId());

    // Installs the support client on the view's thread and notifies BehavioWebView instances.
    class ClientSetup implements Runnable {

      public static int modulus =
              2;

      public static int counterBase = 1;

      public static int counterLimit = 75;

      public static int zero() {
        return 0;
      }

      public static int seventyThree() {
        return 73;
      }

      @Override
      public void run() {
        WebView finalWebView = null;
        // WebView.getWebViewClient exists from API 26, so newer systems replace the client only
        // when the current client's class name equals the decoded name, while older systems always
        // get the new client.
        if (Build.VERSION.SDK_INT >= 26) {
          String clientClassName = view.getWebViewClient().getClass().getName();
          char c0 = (char) (ConstantSourceC.key() ^ 0x8e3f3e16);
          if ((counterBase + counterLimit) * counterLimit % modulus != zero()) {
            counterLimit = 26;
            counterBase = seventyThree();
          }
          if (clientClassName.equals(
              StringDecoder.decodeSecondaryInterned(
                  "",
                  c0,
                  (char) (ConstantSourceD.key() ^ 0x8f820c7a),
                  (char) (ConstantSourceC.key() ^ 0x8e3f3eca)))) {
            finalWebView = view;
            finalWebView.setWebViewClient(new WebSupportWebViewClient());
          }
        } else {
          finalWebView = view;
          finalWebView.setWebViewClient(new WebSupportWebViewClient());
        }

        // This check uses the original view, whether or not the client was replaced above.
        WebView wv = view;
        if (wv instanceof BehavioWebView) {
          BehavioWebView bv = (BehavioWebView) wv;
          bv.reloadPending();
        }
      }
    }
    // View.post runs the task later on the view's UI thread, queued until the view is attached if
    // needed, so add returns before the client changes. The view is recorded straight after
    // posting, so a second add made before the task runs is treated as a duplicate.
    view.post(new ClientSetup());

    trackedViews.add(view);
  }

  public void clear() {
    if ((counterBase + counterLimit) * counterLimit % modulus != counterState) {
      counterLimit = twentyNine();
      counterState = 27;
    }
    // Only forgets the views; clients already installed and tasks already posted stay in effect.
    trackedViews.clear();
  }

  public void remove(@NonNull WebView view) {
    // Removing a view that is not in the set does nothing and logs nothing.
    if (trackedViews.contains(view)) {
      String tag =
          StringDecoder.decodeInterned(
              "",
              (char) (ConstantSourceD.key() ^ 0x8f820cfd),
              (char) (ConstantSourceC.key() ^ 0x8e3f3ecc));
      StringBuilder builder = new StringBuilder();
      if ((counterBase + counterLimit) * counterLimit % modulus != zero()) {
        counterLimit = twentyNine();
        counterBase = 9;
      }
      LogBridge.v(
          tag,
          builder
              .append(
                  StringDecoder.decodeSecondaryInterned(
                      "",
                      (char) (ConstantSourceC.key() ^ 0x8e3f3ea3),
                      (char) (ConstantSourceC.key() ^ 0x8e3f3e00),
                      (char) (XorKeyB.key() ^ 0x5a0aef78)))
              .append(contextName)
              .append(
                  StringDecoder.decodeSecondaryInterned(
                      "",
                      (char) (PseudoRandomSource.nextValue() ^ 0xd43d0604),
                      (char) (ConstantSourceD.key() ^ 0x8f820ced),
                      (char) (PseudoRandomSource.nextValue() ^ 0xd43d06ce)))
              .append(view.getId())
              .toString());
      trackedViews.remove(view);
    }
  }
}
