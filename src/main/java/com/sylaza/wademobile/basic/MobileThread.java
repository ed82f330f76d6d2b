/*
 * Runs a subclass's execute() on this thread while it is registered under its callback key in
 * MobileThreadManage. With a positive timeout, a watchdog thread waits that long and, if this
 * thread is still running, clears the success flag and interrupts it, so success() is skipped.
 * error() runs only when execute() throws.
 */
package com.sylaza.wademobile.basic;

import java.net.InetAddress;

/**
 * 线程模板
 * 
 */
public abstract class MobileThread extends Thread {

	private long waitoutTime;
	/**
	 * 线程任务执行成功的标记
	 */
	private volatile boolean flag = true;

	/**
	 * Stays null for a timeout of zero or less, so no watchdog is started.
	 */
	private Thread thread;

	private MobileThreadManage manage = MobileThreadManage.getInstance();

	private String callbackKey;

	public MobileThread(String callbackKey, long waitoutTime) {
		super();
		this.callbackKey = callbackKey;
		this.waitoutTime = waitoutTime;
	}

	@Override
	public void run() {
		if (waitoutTime > 0) { // 超时时间大于0才可以设置线程的超时
			thread = new Thread(new Runnable() {
				public void run() {
					try {
						synchronized (this) {
							wait(waitoutTime);
						}
						// isAlive() and interrupt() resolve to the enclosing MobileThread, not the
						// watchdog.
						if (isAlive()) {
							flag = false;
							interrupt();
							System.out.println(callbackKey + "线程终止");
						}
					} catch (InterruptedException e) {
					}
				}
			});
		}

		try {
			manage.addThread(callbackKey, this);
			if (thread != null) {
				thread.start();
			}
			execute();
			if (flag) {
				success();
			}
			if (thread != null) {
				// Ends the watchdog's wait early; its InterruptedException is swallowed.
				thread.interrupt();
			}
			manage.remove(callbackKey);
		} catch (Exception e) {
			// error() gets the exception's message, which may be null. The key is unregistered
			// here as well.
			manage.remove(callbackKey);
			error(e.getMessage());// 返回异常
		}
	}

	public static void main(String[] args) {
		// Demo: a 2000 ms timeout against a reachability probe of up to 3000 ms, so the watchdog
		// can fire first.
		MobileThread mt = new MobileThread("1212", 2000) {

			@Override
			protected void execute() {
				try {
					InetAddress inetAddress = InetAddress.getByName("192.168.112.45");
					inetAddress.isReachable(3000) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("线程执行");
			}

			@Override
			protected void error(String errorMsg) {
			}

			@Override
			protected void success() {
			}
		};
		mt.start();
	}

	/**
	 * 线程执行成功要做的任务
	 */
	protected abstract void success();

	/**
	 * 线程执行失败要做的任务
	 */
	protected abstract void error(String errorMsg);

	/**
	 * 线程执行任务
	 */
	protected abstract void execute();

}
