/*
 * Stand-in for Berkeley DB XML's container: a folder with one file NAME.xml for each document.
 * Writes take effect at once; there are no transactions.
 */
package com.sleepycat.dbxml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class XmlContainer {
	private final File dir;

	XmlContainer(File dir) {
		this.dir = dir;
	}

	/**
	 * Stores a new document; one of the same name is refused with {@link XmlException#UNIQUE_ERROR}
	 */
	public void putDocument(XmlTransaction txn, XmlDocument doc, XmlUpdateContext uc, XmlDocumentConfig conf)
			throws XmlException {
		try {
			Files.write(file(doc.getName()), bytes(doc), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
		} catch (FileAlreadyExistsException e) {
			throw new XmlException(XmlException.UNIQUE_ERROR, "Document exists: " + doc.getName());
		} catch (IOException e) {
			throw new XmlException(XmlException.INTERNAL_ERROR, e.toString());
		}
	}

	public XmlDocument getDocument(XmlTransaction txn, String name) throws XmlException {
		try {
			XmlDocument doc = new XmlDocument();
			doc.setName(name);
			doc.setContent(new String(Files.readAllBytes(file(name)), StandardCharsets.UTF_8));
			return doc;
		} catch (IOException e) {
			throw new XmlException(XmlException.INTERNAL_ERROR, e.toString());
		}
	}

	/**
	 * Replaces a document's content; the new file is moved into place whole, so that a query
	 * never reads it half written
	 */
	public void updateDocument(XmlTransaction txn, XmlDocument doc, XmlUpdateContext uc) throws XmlException {
		try {
			Path tmp = Files.createTempFile(dir.getParentFile().toPath(), doc.getName(), ".tmp");
			Files.write(tmp, bytes(doc));
			Files.move(tmp, file(doc.getName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new XmlException(XmlException.INTERNAL_ERROR, e.toString());
		}
	}

	/**
	 * Berkeley DB XML frees the container's native handle in delete(); this stub holds none, so
	 * the call does nothing.
	 */
	public void delete() {
		// Nothing is held open
	}

	private Path file(String name) {
		return new File(dir, name + ".xml").toPath();
	}

	private static byte[] bytes(XmlDocument doc) {
		return doc.getContentAsString().getBytes(StandardCharsets.UTF_8);
	}
}
