/*
 * Keeps one process-wide instance that forwards every interface call to a delegate set through
 * setDelegate. With no delegate, void calls do nothing, the Fragment getters return null and the
 * boolean queries return false. Callers can therefore use the proxy before any implementation is
 * attached. getAdController and getAd return the same singleton, typed as different interfaces.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.commonsdk.biz.proguard.e5.c;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.d;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.e;
import com.bytedance.sdk.commonsdk.biz.proguard.e5.g;

/**
 * 广告代理，将所有调用转发给设置的实现，未设置时不做任何事
 */
public class AdProxy implements g {
	
	private static AdProxy instance;
	private static final Object lock = new Object();
	/**
	 * Null until setDelegate is called; every method checks it before forwarding.
	 */
	private com.bytedance.sdk.commonsdk.biz.proguard.e5.g delegate;
	
	@NonNull
	public static e getAdController(){
		// Returns the same object as getInstance, exposed through interface e.
		return getInstance();
	}
	
	@NonNull
	public static d getAd() {
		return getInstance();
	}
	
	@NonNull
	public static AdProxy getInstance() {
		// Creation is guarded by the lock, so concurrent first calls share one instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new AdProxy();
			}
		}
		return instance;
	}
	
	
	/**
	 * Replacing the delegate redirects all later calls. Passing null turns the proxy back into a
	 * no-op.
	 */
	public void setDelegate(com.bytedance.sdk.commonsdk.biz.proguard.e5.g delegate) {
		this.delegate = delegate;
	}
	@Override
	public void a() {
		if(delegate != null) {
			delegate.a();
		}
	}
	
	@Override
	public void b(ViewGroup rootView, String adPosition) {
		if(delegate != null) {
			delegate.b(rootView,adPosition);
		}
	}
	
	@Override
	public void c(@NonNull e.a listener) {
		if(delegate != null) {
			delegate.c(listener);
		}
	}
	
	/**
	 * Returns null when no delegate is set; n and p behave the same way.
	 */
	@Nullable
	@Override
	public Fragment d() {
		if(delegate != null) {
			return delegate.d();
		}
		return null;
	}
	
	@Override
	public void e(ViewGroup rootView, String adPosition) {
		if(delegate != null) {
			delegate.e(rootView,adPosition);
		}
	}
	
	/**
	 * Returns false when no delegate is set, as q does.
	 */
	@Override
	public boolean f() {
		if(delegate != null) {
			return delegate.f();
		}
		return false;
	}
	
	@Override
	public void g(boolean enable) {
		if(delegate != null) {
			delegate.g(enable);
		}
	}
	
	@Override
	public void h(@NonNull d.g listener) {
		if(delegate != null) {
			delegate.h(listener);
		}
	}
	
	@Override
	public void i(ViewGroup rootView) {
		if(delegate != null) {
			delegate.i(rootView);
		}
	}
	
	@Override
	public void j(@NonNull Activity activity) {
		if(delegate != null) {
			delegate.j(activity);
		}
	}
	
	@Override
	public void k(@NonNull d.g listener) {
		if(delegate != null) {
			delegate.k(listener);
		}
	}
	
	@Override
	public void l(ViewGroup rootView) {
		if(delegate != null) {
			delegate.l(rootView);
		}
	}
	
	@Override
	public void m(@NonNull e.a listener) {
		if(delegate != null) {
			delegate.m(listener);
		}
	}
	
	@Nullable
	@Override
	public Fragment n() {
		if(delegate != null) {
			return delegate.n();
		}
		return null;
	}
	
	@Override
	public void o(ViewGroup rootView) {
		if(delegate != null) {
			delegate.o(rootView);
		}
	}
	
	@Override
	public void onDestroy() {
		if(delegate != null) {
			delegate.onDestroy();
		}
	}
	
	@Nullable
	@Override
	public Fragment p() {
		if(delegate != null) {
			return delegate.p();
		}
		return null;
	}
	
	@Override
	public boolean q() {
		if(delegate != null) {
			return delegate.q();
		}
		return false;
	}
	
	@Override
	public void r(@NonNull Activity activity) {
		if(delegate != null) {
			delegate.r(activity);
		}
	}
	
	@Override
	public void s(@NonNull e.a listener) {
		if(delegate != null) {
			delegate.s(listener);
		}
	}
	
	@Override
	public void t(ViewGroup rootView) {
		if(delegate != null) {
			delegate.t(rootView);
		}
	}
	
	@Override
	public void u(@NonNull Activity activity) {
		if(delegate != null) {
			delegate.u(activity);
		}
	}
	
	/**
	 * Without a delegate this call is dropped and is not stored for later. The delegate must
	 * therefore be set before this method is invoked for it to take effect.
	 */
	@Override
	public void v(@NonNull Application application, @NonNull c config) {
		if(delegate != null) {
			delegate.v(application, config);
		}
	}
	
	@Override
	public void w(@NonNull d.g listener) {
		if(delegate != null) {
			delegate.w(listener);
		}
	}
	
	@Override
	public void x(@NonNull d.g listener) {
		if(delegate != null) {
			delegate.x(listener);
		}
	}
	
	@Override
	public void y(ViewGroup rootView, String adPosition) {
		if(delegate != null) {
			delegate.y(rootView,adPosition);
		}
	}
	
	@Override
	public void z(ViewGroup rootView, String adPosition) {
		if(delegate != null) {
			delegate.z(rootView,adPosition);
		}
	}
}
