package com.eldanex.base.service;

import com.eldanex.base.util.Xfer;
import com.eldanex.core.persistence.IFilesPersistenceService;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.persistence.sql.service.XferLogService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file transfers on a pool of workers and records each one.
 * <p>
 * Use: {@code init(n)} sets the number of workers and {@code start()} starts them (HttpServer does
 * both after the core's login, which hands this service the core's persistence layer); then a
 * servlet calls {@link #send} or {@link #receive}, which copies on a worker and returns when the
 * copy is done and recorded. A finished transfer adds a transfer log (sent or received), sets the
 * status of the file's record, removes the member's pending entry of the file, and publishes
 * IEvent.EVENT.FILESENT or FILERECEIVED with an Xfer. A failed copy records nothing and its
 * exception reaches the caller.
 * <p>
 * The transfer map names the transfer with these keys: ISpace.SPACEID and IFile.FILEID (the file's
 * record), IFile.FILENAME, IUser.FROMUSERID, IUser.FROMDEVICEID, IUser.FROMIP (the sender),
 * IUser.TOUSERID, IUser.TODEVICEID, IUser.TOIP (the receiver) and IFile.URI (the local file; a
 * relative path is in the data folder).
 */
public class TransfersService {
	private static TransfersService instance;

	private int workers = 1;
	private ExecutorService pool;
	private IPersistenceService persistenceService;
	private File dataDir;

	public static synchronized TransfersService getInstance() {
		if (instance == null) instance = new TransfersService();
		return instance;
	}

	/** Sets the number of workers that start() starts. */
	public synchronized void init(int workers) {
		this.workers = workers;
	}

	/** Starts the workers; a second call while they run does nothing. */
	public synchronized void start() {
		if (pool == null) pool = Executors.newFixedThreadPool(workers);
	}

	/** Stops the workers once the transfers that run are done. */
	public synchronized void stop() {
		if (pool != null) pool.shutdown();
		pool = null;
	}

	/**
	 * The persistence layer that the transfers are recorded in and the data folder of relative
	 * URIs; EldanexService.login sets them.
	 */
	public synchronized void setPersistenceService(IPersistenceService persistenceService, File dataDir) {
		this.persistenceService = persistenceService;
		this.dataDir = dataDir;
	}

	/**
	 * Sends a file to IUser.TOUSERID/IUser.TODEVICEID: copies the local file IFile.URI, or when the
	 * map has none the file of the record (ISpace.SPACEID, IFile.FILEID), to out, which is flushed,
	 * not closed. The record's status becomes sent. Without IFile.FILENAME, the record's name is
	 * logged.
	 * @return the transfer, as published with FILESENT
	 * @throws Exception when the workers are not started, or the file or the copy fails
	 */
	public Xfer send(final Map<String, String> xfer, final OutputStream out) throws Exception {
		return run(xfer, IFile.FILE_STATUS_SENT, () -> {
			String uri = xfer.get(IFile.URI);
			if (uri == null) uri = persistenceService.getFilesService().getFile(xfer.get(ISpace.SPACEID), IFile.FILEID, xfer.get(IFile.FILEID)).get(IFile.URI);
			File file = local(uri);
			Files.copy(file.toPath(), out);
			out.flush();
			return file;
		});
	}

	/**
	 * Receives a file from IUser.FROMUSERID/IUser.FROMDEVICEID: copies in into the local file
	 * IFile.URI (replacing it; its folders are made); in is not closed. The file's record gets the
	 * received status and the file's absolute path as its URI; when there is no record, one is
	 * added (its ids must be UUIDs).
	 * @return the transfer, as published with FILERECEIVED
	 * @throws Exception when the workers are not started, or the copy fails
	 */
	public Xfer receive(final Map<String, String> xfer, final InputStream in) throws Exception {
		return run(xfer, IFile.FILE_STATUS_RECEIVED, () -> {
			File file = local(xfer.get(IFile.URI));
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		});
	}

	private File local(String uri) {
		File file = new File(uri);
		return file.isAbsolute() ? file : new File(dataDir, uri);
	}

	/** Runs the copy on a worker, then records the transfer there. */
	private Xfer run(final Map<String, String> xfer, final byte status, final Callable<File> copy) throws Exception {
		ExecutorService workers;
		synchronized (this) {
			workers = pool;
		}
		if (workers == null) throw new IllegalStateException("transfers are not started");
		try {
			return workers.submit(() -> {
				long start = System.currentTimeMillis();
				File file = copy.call();
				return record(xfer, status, file, System.currentTimeMillis() - start);
			}).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private Xfer record(Map<String, String> xfer, byte status, File file, long elapsed) throws Exception {
		boolean sent = status == IFile.FILE_STATUS_SENT;
		String spaceId = xfer.get(ISpace.SPACEID);
		String fileId = xfer.get(IFile.FILEID);
		IFilesPersistenceService files = persistenceService.getFilesService();
		Map<String, String> stored = files.getFile(spaceId, IFile.FILEID, fileId);
		String fileName = xfer.get(IFile.FILENAME) != null ? xfer.get(IFile.FILENAME) : stored.getOrDefault(IFile.FILENAME, file.getName());
		String fromUserId = xfer.get(IUser.FROMUSERID), fromDeviceId = xfer.get(IUser.FROMDEVICEID);
		String toUserId = xfer.get(IUser.TOUSERID), toDeviceId = xfer.get(IUser.TODEVICEID);
		String hash = FileService.getChecksum(file);
		int dot = fileName.lastIndexOf('.');
		((XferLogService) persistenceService.getXferLogService()).addXferLog(fileId, spaceId, status, fromUserId + "/" + fromDeviceId, toUserId + "/" + toDeviceId,
				fileName, file.getAbsolutePath(), hash, dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(), new Date(), file.length(), 1,
				xfer.get(sent ? IUser.TOIP : IUser.FROMIP), null, null, elapsed);

		if (stored.isEmpty()) {
			if (!sent) files.addFile(spaceId, fileId, fileName, file.length(), hash, file.lastModified(), System.currentTimeMillis(), fromUserId, fromDeviceId, status);
		} else {
			files.updateFile(spaceId, fileId, IFile.STATUS, Byte.toString(status));
		}
		if (!sent) files.updateFile(spaceId, fileId, IFile.URI, file.getAbsolutePath());
		// removes the other end's pending entry of the file in this direction
		if (sent) files.handleFileStatusChanged(spaceId, fileId, toUserId, toDeviceId, status);
		else files.handleFileStatusChanged(spaceId, fileId, fromUserId, fromDeviceId, status);

		Xfer done = new Xfer(fileName, fromUserId, toUserId, xfer.get(sent ? IUser.TOIP : IUser.FROMIP), file);
		EventService.publish(sent ? IEvent.EVENT.FILESENT : IEvent.EVENT.FILERECEIVED, done);
		return done;
	}
}
