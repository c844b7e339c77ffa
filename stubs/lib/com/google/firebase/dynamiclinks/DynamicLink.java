// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links, not served
// here): builds the long link https://<domain>/?link=..&apn=..&ibi=..&ifl=.. and short links.
// Written from the callers.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DynamicLink {

    private final Uri mUri;

    DynamicLink(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String mPackageName;

            public Builder(String packageName) {
                mPackageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(mPackageName);
            }
        }
    }

    public static class IosParameters {
        final String bundleId;
        final Uri fallbackUrl;

        IosParameters(String bundleId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.fallbackUrl = fallbackUrl;
        }

        public static class Builder {
            private final String mBundleId;
            private Uri mFallbackUrl;

            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                mFallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(mBundleId, mFallbackUrl);
            }
        }
    }

    public static class Builder {
        private final FirebaseDynamicLinks mService;
        private Uri mLink;
        private String mDomain;
        private AndroidParameters mAndroid;
        private IosParameters mIos;
        private Uri mLongLink;

        Builder(FirebaseDynamicLinks service) {
            mService = service;
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters params) {
            mAndroid = params;
            return this;
        }

        public Builder setIosParameters(IosParameters params) {
            mIos = params;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            mLongLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (mDomain == null || mLink == null) {
                throw new IllegalArgumentException("Dynamic link domain and link are required");
            }
            Uri.Builder b = new Uri.Builder().scheme("https").authority(mDomain).path("/")
                    .appendQueryParameter("link", mLink.toString());
            if (mAndroid != null) {
                b.appendQueryParameter("apn", mAndroid.packageName);
            }
            if (mIos != null) {
                b.appendQueryParameter("ibi", mIos.bundleId);
                if (mIos.fallbackUrl != null) {
                    b.appendQueryParameter("ifl", mIos.fallbackUrl.toString());
                }
            }
            return new DynamicLink(b.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            try {
                final Uri longLink = mLongLink != null ? mLongLink : buildDynamicLink().getUri();
                String domain = mDomain != null ? mDomain : longLink.getAuthority();
                // The short link is made at once and the returned task is already complete,
                // whereas the real builder asks a network service and completes its task later.
                final Uri shortLink = mService.shorten(domain, longLink);
                source.setResult(new ShortDynamicLink() {
                    @Override
                    public Uri getShortLink() {
                        return shortLink;
                    }
                });
            } catch (IllegalArgumentException e) {
                source.setException(e);
            }
            return source.getTask();
        }
    }
}
