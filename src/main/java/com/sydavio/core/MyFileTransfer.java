/*
 * Wraps a Smack FileTransferManager bound to one XMPP connection and keeps at most one outgoing
 * transfer, one incoming transfer and the latest incoming request. The constructor registers a
 * listener that stores each incoming request and announces it to the rest of the app with an
 * Intent broadcast through the service. The app then calls recieveFile or rejectFile, which act on
 * that stored request, so they are only meaningful after a request has arrived. Callers choose
 * which transfer to cancel, poll or measure with an int: 0 means outgoing, any other value means
 * incoming.
 */
package com.sydavio.core;

import android.content.Intent;

import com.sydavio.service.dazService;

import java.io.File;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class MyFileTransfer {

	private dazService service;
	private XMPPConnection connection;
	private IncomingFileTransfer inTransfer;
	private FileTransferListener listener;
	private OutgoingFileTransfer outTransfer;
	private FileTransferManager manager;
	private FileTransferRequest request;

	public MyFileTransfer(dazService _service, XMPPConnection _connection) {
		service = _service;
		connection = _connection;
		manager = new FileTransferManager(connection);
		listener = new FileTransferListener() {
			@Override
			public void fileTransferRequest(final FileTransferRequest _request) {
				// Each new request overwrites the stored one, so only the most recent offer can
				// later be accepted or rejected.
				request = _request;
				System.out.println("fileTransferRequest");
				Intent it = new Intent(F.rp_PrivateActivity);
				// Splitting on "@" keeps only the local part of the requestor, e.g.
				// "alice@host/res" becomes "alice".
				it.putExtra(S.str_username, S.getSepString(request.getRequestor(), "@"));
				it.putExtra(S.str_filedesc, request.getDescription());
				it.putExtra(S.str_filename, baseName(request.getFileName()));
				it.putExtra(S.str_filesize, request.getFileSize());
				it.putExtra(S.str_action, 69);
				service.sendBroadcast(it);
			}
		};
		manager.addFileTransferListener(listener);

	}

	/**
	 * Strips any directory part using either slash style, e.g. "dir\\sub/a.txt" gives "a.txt";
	 * with no separator sep is -1 and the whole name is returned, and null passes through.
	 */
	private static String baseName(String name) {
		if (name == null)
			return null;
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(sep + 1);
	}

	public void sendFile(String filename, String filedesc, String username) {
		//the transfer needs the full JID with resource,
		//so take it from the presence when the user is available
		Presence presence = connection.getRoster().getPresence(username);
		System.out.println("username:" + username);
		// When the contact is not available the bare name passed in is kept and used as the
		// target.
		if (presence.getType() == Presence.Type.available) {
			username = presence.getFrom();
			System.out.println("Jid:" + username);
		}
		File file = new File(filename);
		System.out.println("filename:" + filename);
		System.out.println("filedesc:" + filedesc);
		System.out.println("canRead:" + file.canRead());
		// Each call replaces the previous outgoing transfer, so cancel, status and progress with
		// type 0 always refer to the latest send.
		outTransfer = manager.createOutgoingFileTransfer(username);
		// A failure here is only printed; callers learn the outcome by polling getTransferStatus.
		try {
			outTransfer.sendFile(file, filedesc);
			System.out.println("sendFile");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void recieveFile(String filename) {
		try {
			// Accepting consumes the stored request and the resulting incoming transfer becomes
			// the one that type 1 and other non-zero types refer to.
			inTransfer = request.accept();
			File file = new File(filename);
			inTransfer.recieveFile(file);
			System.out.println("recieveFile");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void rejectFile() {
		request.reject();
		System.out.println("rejectFile");
	}

	/**
	 * 0 cancels the outgoing transfer; every other value cancels the incoming one.
	 */
	public void cancelFile(int transfertype) {
		if (transfertype == 0)
			outTransfer.cancel();
		else
			inTransfer.cancel();
		System.out.println("cancelFile");
	}

	public int getTransferStatus(int transfertype) {
		// Stays -1 when the chosen transfer has not been created yet, and also for any Smack
		// status not matched below.
		int statusvalue = -1;
		Status tStatus = null;
		FileTransfer transfer = null;
		if (transfertype == 0) {
			transfer = outTransfer;
		} else {
			transfer = inTransfer;
		}
		if (transfer != null) {
			tStatus = transfer.getStatus();
		} else {
			return statusvalue;
		}

		// Status codes returned: cancelled 0, complete 1, error 2, in_progress 3, initial 4,
		// negotiated 5, negotiating_stream 6, negotiating_transfer 7, refused 8.
		if (tStatus == Status.cancelled) {
			statusvalue = 0;
		} else if (tStatus == Status.complete) {
			statusvalue = 1;
		} else if (tStatus == Status.error) {
			statusvalue = 2;
		} else if (tStatus == Status.in_progress) {
			statusvalue = 3;
		} else if (tStatus == Status.initial) {
			statusvalue = 4;
		} else if (tStatus == Status.negotiated) {
			statusvalue = 5;
		} else if (tStatus == Status.negotiating_stream) {
			statusvalue = 6;
		} else if (tStatus == Status.negotiating_transfer) {
			statusvalue = 7;
		} else if (tStatus == Status.refused) {
			statusvalue = 8;
		}
		System.out.println("getTransferStatus");
		return statusvalue;
	}

	public double getTransferProgress(int transfertype) {
		FileTransfer transfer = null;
		if (transfertype == 0) {
			transfer = outTransfer;
		} else {
			transfer = inTransfer;
		}
		System.out.println("getTransferProgress");
		// Reports 0 before the chosen transfer exists, otherwise Smack's progress value for it.
		return transfer == null ? 0 : transfer.getProgress();
	}
}
