/*
 * Batches records on a background thread and writes them over one TCP connection. Type names and
 * fixes are registered globally in static maps. The initial instance has no host, so output drops
 * everything until init builds a real instance and start is called on it. output offers into a
 * bounded queue, and the sender thread polls it and sends once a batch reaches dataSendPerSize.
 * close stops the loop, which then drains what is left, sends it and closes the socket. Only the
 * sender thread touches the socket and writer.
 */
package com.selvivel.dc.tools;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * 性能数据客户端：缓存数据，按类型修正后，每dataSendPerSize条发往DC master（ip:port）。
 * 每条数据一行：类型号、类型名，及URL编码的key=value，以制表符分隔。
 * init之前或init失败时，instance不发送任何数据
 */
public class DataOutput {

	/**
	 * Queue capacity; offer returns false when the queue is full, so records past this many are
	 * dropped and callers never block.
	 */
	private static final int MAX_QUEUED = 100000;

	private static final Map<Integer, DataFix> fixes = new ConcurrentHashMap<Integer, DataFix>();
	private static final Map<Integer, String> typeNames = new ConcurrentHashMap<Integer, String>();
	private static final AtomicInteger typeIdSequence = new AtomicInteger();

	public static volatile DataOutput instance = new DataOutput(null, 1, null, 0);

	private final Logger logger;
	private final int dataSendPerSize;
	private final String ip;
	private final int port;
	private final BlockingQueue<DataObj> queue = new LinkedBlockingQueue<DataObj>(MAX_QUEUED);
	private volatile Thread sender;
	private volatile boolean running;
	private Socket socket;
	private Writer writer;

	private DataOutput(Logger logger, int dataSendPerSize, String ip, int port) {
		this.logger = logger;
		// A size below 1 becomes 1, so each record is sent as soon as it is polled.
		this.dataSendPerSize = Math.max(dataSendPerSize, 1);
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 注册一种数据的修正，返回其类型号；同名可注册多次，各得一个类型号
	 */
	public static int registerProxy(String typeName, DataFix dataFix) {
		int typeId = typeIdSequence.incrementAndGet();
		typeNames.put(typeId, typeName);
		fixes.put(typeId, dataFix);
		return typeId;
	}

	public static void init(Logger logger, int dataSendPerSize, String ip, int port) {
		// The old sender is stopped first so that it flushes its queue; anyone still holding the
		// old instance now has output calls dropped.
		instance.close();
		instance = new DataOutput(logger, dataSendPerSize, ip, port);
	}

	public void output(DataObj obj) {
		if (running) {
			queue.offer(obj);
		}
	}

	public synchronized void start() {
		if (ip == null || running) {
			return;
		}
		running = true;
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				List<DataObj> batch = new ArrayList<DataObj>();
				// After running turns false the loop keeps polling until the queue is empty, which
				// is how close flushes pending records.
				while (running || !queue.isEmpty()) {
					try {
						// The 100 ms timeout lets an idle loop notice that running has turned
						// false.
						DataObj obj = queue.poll(100, TimeUnit.MILLISECONDS);
						if (obj != null) {
							batch.add(obj);
						}
					} catch (InterruptedException e) {
						break;
					}
					// With dataSendPerSize 50, the 50th collected record triggers a send.
					if (batch.size() >= dataSendPerSize) {
						send(batch);
					}
				}
				queue.drainTo(batch);
				send(batch);
				closeSocket();
			}
		}, "DataOutput-" + ip + ":" + port);
		sender.setDaemon(true);
		sender.start();
	}

	public void close() {
		Thread t = sender;
		running = false;
		if (t != null) {
			try {
				// Waits at most 5 seconds for the final flush, then returns whether or not the
				// sender has finished.
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void send(List<DataObj> batch) {
		if (batch.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (DataObj obj : batch) {
			// A type id that was never registered has no fix and is sent as it is, with an empty
			// type name.
			DataFix fix = fixes.get(obj.getTypeId());
			try {
				if (fix != null && !fix.fixDataBeforeOutput(obj.getData())) {
					continue;
				}
			} catch (RuntimeException e) {
				// 修正出错的数据丢弃
				continue;
			}
			sb.append(obj.getTypeId()).append('\t').append(encode(typeNames.get(obj.getTypeId())));
			for (Map.Entry<String, String> e : obj.getData().entrySet()) {
				sb.append('\t').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}
			sb.append('\n');
		}
		// Cleared before writing, so records from a failed write are not sent again.
		batch.clear();
		try {
			// The connection is opened on the first send, and opened again on the next send after
			// a failure has closed it.
			if (writer == null) {
				socket = new Socket(ip, port);
				writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			}
			writer.write(sb.toString());
			writer.flush();
		} catch (IOException e) {
			if (logger != null) {
				logger.error("send data to " + ip + ":" + port + " failed: " + e.getMessage());
			}
			closeSocket();
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// 已断开
		}
		socket = null;
		writer = null;
	}

	private static String encode(String value) {
		try {
			// null becomes ""; URL encoding turns a tab into %09 and a newline into %0A, so field
			// values cannot break the tab-and-line format.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
