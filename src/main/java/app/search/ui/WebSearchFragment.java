/*
 * Shows the mobile YouTube site in a WebView, opened either at a given site address or at a
 * results page built from a search phrase. Requests for a watch page are caught in
 * shouldInterceptRequest and handed to an external ACTION_VIEW intent or to VideoLauncher, and
 * then the WebView steps back. When cc_only is set, a results request without an "sp" parameter is
 * redirected to the same query with a fixed "sp" value. During a back navigation it steps back
 * again instead of redirecting. onBackPressed sets goingBack, and the next main-frame request
 * clears it.
 */
package app.search.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ui.BaseFragment;
import app.player.VideoLauncher;

import com.sydarix.dingultube.R;

import androidx.lifecycle.ViewModelProviders;

public class WebSearchFragment extends BaseFragment {
  public View rootView;
  public WebView webView;
  /**
   * Written on the UI thread by onBackPressed, but read and cleared in shouldInterceptRequest,
   * which WebView calls on a background thread; volatile makes the write visible there.
   */
  public volatile boolean goingBack;
  public ProgressBar progressBar;



  /**
   * siteUri must be non-null because toString is called on it. In onActivityCreated, site_url
   * overrides any search query.
   */
  public static WebSearchFragment newInstance(Uri siteUri, String playlistName, boolean ccOnly, boolean useYouTube, boolean ccOFF) {
    WebSearchFragment fragment = new WebSearchFragment();

    Bundle args = new Bundle();
    args.putString("site_url", siteUri.toString());
    args.putBoolean("cc_only", ccOnly);
    args.putBoolean("use_youtube", useYouTube);
    args.putBoolean("cc_off", ccOFF);

    // The playlist name is stored only when non-empty, so readers must check containsKey before
    // using it.
    if (!TextUtils.isEmpty(playlistName)) {
      args.putString("playlist_name", playlistName);
    }

    fragment.setArguments(args);

    return fragment;
  }

  /**
   * An empty phrase leaves no "search" key, so onActivityCreated loads the bare site root.
   */
  public static WebSearchFragment newSearchInstance(String searchPhrase, String playlistName, boolean ccOnly, boolean useYoutube, boolean ccOFF) {
    WebSearchFragment fragment = new WebSearchFragment();

    Bundle args = new Bundle();
    if (!TextUtils.isEmpty(searchPhrase)) {
      args.putString("search", searchPhrase);
    }
    if (!TextUtils.isEmpty(playlistName)) {
      args.putString("playlist_name", playlistName);
    }
    args.putBoolean("cc_only", ccOnly);
    args.putBoolean("cc_off", ccOFF);
    args.putBoolean("use_youtube", useYoutube);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.youtube_home_fragment, container, false);
    webView = rootView.findViewById(R.id.youtube_webview);
    progressBar = rootView.findViewById(R.id.loading_progress_bar);
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    HomeViewModel viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

    // Feeds page-load percentages (0 to 100) into the progress bar that loadUrl and
    // onActivityCreated show and reset to 0.
    webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          super.onProgressChanged(view, newProgress);
          progressBar.setProgress(newProgress);
        }
      });

      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
        }

          @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
          Uri url = request.getUrl();
          // Requests without a URL are passed on untouched.
          if (url == null) return super.shouldInterceptRequest(view, request);


          boolean youtubeNav = false;
          if (getArguments().containsKey("use_youtube") && getArguments().getBoolean("use_youtube")) {
            youtubeNav = true;
          }

          if (("/watch").equals(url.getPath()) && !TextUtils.isEmpty(url.getQueryParameter("v"))) {
            if (youtubeNav) {
              final Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, url);
              getContext().startActivity(youtubeIntent);
            } else {
              String playlistName = null;
              if (getArguments().containsKey("playlist_name")) {
                playlistName = getArguments().getString("playlist_name");
              }
              VideoLauncher.launch(getContext(), url.getQueryParameter("v"), null, false, null, playlistName, null, getArguments().getBoolean("cc_off", false));
            }
            // This callback is off the UI thread, so goBack is posted to the WebView's thread.
            // Stepping back takes the WebView off the watch entry, since the video opens
            // elsewhere. The watch request itself still falls through to super below.
            webView.post(() -> { webView.goBack(); });
          }

          // An unfiltered results page is one with path "/results", a non-empty search_query and
          // no "sp" parameter.
          if (getArguments().getBoolean("cc_only") &&
                  TextUtils.equals(request.getUrl().getPath(), "/results")
                  && TextUtils.isEmpty(request.getUrl().getQueryParameter("sp"))
                  && !TextUtils.isEmpty(request.getUrl().getQueryParameter("search_query"))) {
            // While backing out, the unfiltered page is skipped by going back once more. Otherwise
            // the same query is reloaded with the filter, and Uri.encode keeps spaces and symbols
            // intact.
            if (!goingBack) {
              webView.post(() -> loadUrl(WebSearchFragment.this, "https://m.youtube.com/results?search_query=" + Uri.encode(request.getUrl().getQueryParameter("search_query")) + "&sp=EgIoAQ%253D%253D"));
            } else {
              webView.post(() -> { webView.goBack(); });
            }
          }

          // goingBack lasts until the next page request; requests for parts of the page just left
          // keep it.
          if (request.isForMainFrame()) {
            goingBack = false;
          }

          return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
          super.onPageCommitVisible(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
          return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          return super.shouldOverrideUrlLoading(view, url);
        }
      });

    // Page scripts, pop-up windows and DOM storage are enabled, and responses are cached in the
    // app's cache directory.
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    // setForceDark exists only from API 29. If the night mode is undefined, neither case matches
    // and the WebView keeps its default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      final int darkThemeFlag = getResources()
              .getConfiguration().uiMode
              & Configuration.UI_MODE_NIGHT_MASK;
      switch (darkThemeFlag) {
        case Configuration.UI_MODE_NIGHT_NO:
          webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
          break;
        case Configuration.UI_MODE_NIGHT_YES:
          webView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
          break;
      }
    }

    Uri.Builder builder = Uri.parse("https://m.youtube.com").buildUpon();
    if (getArguments() != null && getArguments().containsKey("search")) {
      builder.appendPath("results")
              .appendQueryParameter("search_query", getArguments().getString("search"));
      if (getArguments().getBoolean("cc_only")) {
        builder.appendQueryParameter("sp", "EgIoAQ%3D%3D");
      }
    }
    // A site_url replaces the whole builder, so any search parameters appended above are
    // discarded.
    if (getArguments() != null && getArguments().containsKey("site_url")) {
      builder = Uri.parse(getArguments().getString("site_url")).buildUpon();
    }
      String encoded = builder.toString();
      webView.loadUrl(encoded);
    progressBar.setVisibility(View.VISIBLE);
    progressBar.setProgress(0);

  }

  /**
   * Reshows the progress bar for each load, because onPageFinished hides it.
   */
  public static void loadUrl(WebSearchFragment fragment, String url) {
    fragment.webView.loadUrl(url);
    fragment.progressBar.setVisibility(View.VISIBLE);
    fragment.progressBar.setProgress(0);
  }

  /**
   * Returns true when the WebView has history to consume the back press. goingBack is set before
   * goBack so that, if an unfiltered results page is reached, the interceptor steps back past it
   * instead of redirecting to the filtered page.
   */
  @Override
  public boolean onBackPressed() {
    if (webView.canGoBack()) {
      goingBack = true;
      webView.goBack();
      return true;
    }
    return false;
  }
}
