// Stand-in for the sign-in services (Facebook, Google, WeChat, QQ, Instagram) and the SDK modules that use
// them: each service signs in at once with the one identity it keeps for this install, then the user centre
// (SignInApiService) gives that identity's own account or marks it on the signed-in account.
package com.ixriza.sdk.user.standin;

import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

/**
 * Sign-ins never fail on the provider side here: identity() always yields the stored id, and only
 * the user centre can refuse.
 */
public final class SignInStandIn {

    /** Sign in to the identity's own account (switch account, log in). */
    public static final int LOGIN = 1;
    /** Start a new game with the identity: also its own account. */
    public static final int REGISTER = 2;
    /** Mark the identity on the signed-in account. */
    public static final int BIND = 3;

    private static final String PREFS = "SignInStandIn";

    private SignInStandIn() {
    }

    /** One sign-in under way; once cancelled, its callback is no longer told. */
    public static final class Call {
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }

    /** The provider's identity on this install (made on first use): its id and display name. */
    public static String[] identity(String provider, String label) {
        SharedPrefUtil prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), PREFS);
        String id = prefs.getString(provider);
        if (TextUtils.isEmpty(id)) {
            // Unlike a real provider's account id, the id is made on the device, for example
            // facebook-0123456789, shown as Facebook user 6789 by its last four characters;
            // clearing the prefs gives a new identity.
            id = provider + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            prefs.putString(provider, id);
        }
        return new String[]{id, label + " " + id.substring(id.length() - 4)};
    }

    /**
     * A bind marks the identity on the account of userId. cb.onStart(); the user centre answers with the account, which AccountManager takes on the main
     * thread; a login or new game then reloads the game; cb.onSuccess() and cb.onComplete(). A refusal
     * shows the server's message and ends with cb.onComplete().
     */
    public static Call signIn(final int mode, final String provider, String[] identity, final String userId, final UserApiActionCallback cb) {
        System.out.println("sign-in -> " + provider + " " + identity[0] + (mode == BIND ? " bind" : mode == REGISTER ? " new game" : " login"));
        final Call call = new Call();
        final Map<String, Object> params = new HashMap<>();
        params.put("provider", provider);
        params.put("providerid", identity[0]);
        params.put("providername", identity[1]);
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                if (mode == BIND) {
                    params.put("userid", userId);
                    return api().bind(SdkRequestBodyFactory.createRequestBody(params));
                }
                return api().login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            public void doOnStart() {
                super.doOnStart();
                if (!call.cancelled && cb != null) {
                    cb.onStart();
                }
            }

            @Override
            public void onParseAccountSuccess(AccountInfo updatedAccount) {
                if (mode != BIND) {
                    LoginManager.getInstance().handleGameReload();
                }
                if (!call.cancelled && cb != null) {
                    cb.onSuccess();
                }
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (!call.cancelled && cb != null) {
                    cb.onComplete();
                }
            }
        });
        return call;
    }

    /** The user centre sets the signed-in account's verified email; AccountManager takes the account. */
    public static void verifyEmail(String email) {
        final Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                params.put("userid", AccountManager.getInstance().getUserId());
                return api().verifyEmail(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            public void onParseAccountSuccess(AccountInfo updatedAccount) {
            }
        });
    }

    /** The user centre mails a password-change link to the account's email login; the observer shows the answer. */
    public static void resetEmailPassword(String email, SdkHttpResultObserver observer) {
        final Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                params.put("userid", AccountManager.getInstance().getUserId());
                return api().resetEmailPwd(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, observer);
    }

    private static SignInApiService api() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"), SignInApiService.class);
    }
}
