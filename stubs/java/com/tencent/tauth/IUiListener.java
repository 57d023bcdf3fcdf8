package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK: the listener that sign-in, user-info and share requests answer. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
