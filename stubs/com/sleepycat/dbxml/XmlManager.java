/*
 * Stand-in for Berkeley DB XML, which no registry serves: only the members this project calls.
 * A container is a folder under the manager's home, a document a file NAME.xml in it, and
 * queries are evaluated by Saxon-HE, with the home as base URI so that collection('NAME.dbxml')
 * reads that folder, its documents in the order of their names.
 */
package com.sleepycat.dbxml;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.saxon.lib.Resource;
import net.sf.saxon.resource.ExplicitCollection;
import net.sf.saxon.resource.XmlResource;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.trans.XPathException;

public class XmlManager {
	private static final Processor processor = new Processor(false);

	static {
		processor.getUnderlyingConfiguration().setCollectionFinder((context, uri) -> {
			File dir = new File(URI.create(uri));
			String[] names = dir.list();
			Arrays.sort(names);
			List<Resource> documents = new ArrayList<Resource>();
			for (String name : names) {
				try {
					documents.add(new XmlResource(processor.newDocumentBuilder().build(new File(dir, name)).getUnderlyingNode()));
				} catch (SaxonApiException e) {
					throw new XPathException(e);
				}
			}
			return new ExplicitCollection(processor.getUnderlyingConfiguration(), uri, documents);
		});
	}

	private final File home;

	public XmlManager(File home) {
		this.home = home.getAbsoluteFile();
	}

	public boolean existsContainer(String name) {
		return new File(home, name).isDirectory();
	}

	public XmlContainer createContainer(String name) throws XmlException {
		File dir = new File(home, name);
		if (!dir.mkdir()) {
			throw new XmlException(XmlException.INTERNAL_ERROR, "Cannot create container " + dir);
		}
		return new XmlContainer(dir);
	}

	public XmlContainer openContainer(String name) throws XmlException {
		File dir = new File(home, name);
		if (!dir.isDirectory()) {
			throw new XmlException(XmlException.INTERNAL_ERROR, "No container " + dir);
		}
		return new XmlContainer(dir);
	}

	public XmlDocument createDocument() {
		return new XmlDocument();
	}

	public XmlQueryContext createQueryContext() {
		return new XmlQueryContext();
	}

	public XmlTransaction createTransaction() {
		return new XmlTransaction();
	}

	public XmlUpdateContext createUpdateContext() {
		return new XmlUpdateContext();
	}

	/**
	 * Evaluates the query with each variable of the context bound as an external variable
	 */
	public XmlResults query(XmlTransaction txn, String query, XmlQueryContext context, XmlDocumentConfig config)
			throws XmlException {
		// txn and config are ignored here, unlike Berkeley DB XML, which runs the query inside the
		// given transaction.
		StringBuilder prolog = new StringBuilder();
		for (String name : context.variables.keySet()) {
			prolog.append("declare variable $").append(name).append(" external;\n");
		}
		try {
			XQueryCompiler compiler = processor.newXQueryCompiler();
			compiler.setBaseURI(home.toURI());
			XQueryEvaluator evaluator = compiler.compile(prolog + query).load();
			for (Map.Entry<String, XdmAtomicValue> variable : context.variables.entrySet()) {
				evaluator.setExternalVariable(new QName(variable.getKey()), variable.getValue());
			}
			List<XmlValue> values = new ArrayList<XmlValue>();
			for (XdmItem item : evaluator.evaluate()) {
				values.add(new XmlValue(item));
			}
			return new XmlResults(values);
		} catch (SaxonApiException e) {
			throw new XmlException(XmlException.INTERNAL_ERROR, e.getMessage());
		}
	}

	public void delete() {
		// Nothing is held open
	}
}
