/*
 * Shows a web page in a WebView, built from a base URL template and a search term passed as
 * fragment arguments. newInstance stores the arguments, onCreateView inflates the layout and finds
 * the WebView, and onActivityCreated, which runs after it, configures the WebView and loads the
 * page. Back presses step back through the WebView's history before anything else handles them.
 */
package app.search.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProviders;

import app.ui.BaseFragment;

import com.sydarix.dingultube.R;

public class PopupFragment extends BaseFragment
{
	public WebView webView;
	public boolean pageReady;
	public View rootView;

	public PopupFragment()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		PopupViewModel model
				= ViewModelProviders.of(this).get(PopupViewModel.class);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				Uri uri = request.getUrl();
				if(uri == null) return super.shouldInterceptRequest(view, request);
				// Any request with a URL clears pageReady. WebView calls this method on a
				// background thread, not the main thread.
				pageReady = false;
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// JavaScript, automatic window opening, DOM storage and an app cache under the app's cache
		// directory are all set before any load.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Nothing loads when the term is null or empty. Otherwise the encoded term replaces each
		// "<search>" in base_url; for example, "a b" is inserted as "a%20b".
		String search = getArguments().getString("search");
		if(!TextUtils.isEmpty(search)) {
			Uri.Builder builder
				= Uri.parse(getArguments().getString("base_url")
					.replace("<search>", Uri.encode(search))).buildUpon();
			String url = builder.toString();
			webView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.popup_fragment, parent, false);
		webView = rootView.findViewById(R.id.popup_webview);
		return rootView;
	}

	/**
	 * The focusable flag is stored with the other arguments in the fragment's Bundle.
	 */
	public static PopupFragment newInstance(
			String baseUrl, String search, boolean focusable)
	{
		PopupFragment fragment = new PopupFragment();
		Bundle args = new Bundle();
		args.putString("search", search);
		args.putString("base_url", baseUrl);
		args.putBoolean("focusable", focusable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onBackPressed()
	{
		// Returns true only when the WebView consumed the press by going back a page.
		if(webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
