/*
 * Runs a looper thread that handles SDK requests in order. Each message's what selects an
 * NxLogManager method, and its obj is the request map. startAndWait starts the thread and blocks
 * until run has created the handler. After that, getNxMsgHandler returns it unless the wait was
 * interrupted. All handling runs on this one thread, so the log manager is used by one thread at a
 * time.
 */
package com.callalin.nexonanalyticssdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class NxMsgHandlerThread extends Thread {
	public static final int REQUEST_INITIALIZE = 1;
	public static final int REQUEST_STAGE_LOG = 2;
	public static final int REQUEST_ERROR_LOG = 3;
	public static final int REQUEST_LOG = 4;
	public static final int REQUEST_SET_USER = 5;
	public static final int REQUEST_INITIALIZE_TEST = 6;

	/**
	 * The lock and condition pass the handler from the looper thread to the caller that started
	 * it.
	 */
	private Lock handlerLock = new ReentrantLock();
	private Condition condition = handlerLock.newCondition();
	private Handler msgHandler;

	/**
	 * Its fields are set by REQUEST_INITIALIZE, so that request must arrive before any log
	 * requests.
	 */
	private NxLogManager logManager = new NxLogManager();

	Handler getNxMsgHandler() {
		return msgHandler;
	}

	void startAndWait() {
		start();

		handlerLock.lock();
		try {
			// A loop, as a spurious wakeup can return while the handler is still null; an
			// interrupt still ends the wait early.
			while (msgHandler == null) condition.await();
		} catch (InterruptedException e) {
			// If interrupted, the method returns and the handler may still be null.
			NxLogcat.e("startAndWait : " + e.getMessage());
		} finally {
			handlerLock.unlock();
		}
	}

	@Override
	public void run() {
		Looper.prepare();

		msgHandler = new Handler(Looper.myLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {

				// The cast is unchecked, and a non-map obj throws a ClassCastException on this
				// thread.
				Map<String, Object> unprocessedReq = (Map<String, Object>)msg.obj;

				switch (msg.what) {
					case REQUEST_INITIALIZE:
						logManager.initialize(unprocessedReq);
						break;

					case REQUEST_INITIALIZE_TEST:
						logManager.initialize_TEST(unprocessedReq);
						break;

					case REQUEST_STAGE_LOG:
						logManager.enqueueStageLog(unprocessedReq);
						break;

					case REQUEST_ERROR_LOG:
						logManager.enqueueErrorLog(unprocessedReq);
						break;

					case REQUEST_LOG :
						logManager.enqueueLog(unprocessedReq);
						break;

					case REQUEST_SET_USER :
						logManager.setUserInfo(unprocessedReq);
						break;

					// Unknown request codes are ignored.
					default:
						break;
				}
			}
		};

		// The signal is sent after msgHandler is assigned. The waiter checks msgHandler under the
		// same lock, so a signal sent before it waits is not lost.
		handlerLock.lock();
		try {
			condition.signalAll();
		} finally {
			handlerLock.unlock();
		}

		// Blocks here, handling messages until the looper quits.
		Looper.loop();
	}
}
