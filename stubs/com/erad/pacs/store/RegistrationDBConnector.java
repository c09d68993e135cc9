// Stand-in for the registration database: its entries are kept in <store>/registration.properties,
// loaded by instance() and written back by close().
package com.erad.pacs.store;

import imagemed.exception.IMException;
import imagemed.types.enumeration.IMTypeps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class RegistrationDBConnector implements AutoCloseable {
	private final Path file = Paths.get(System.getProperty("store", "store"), "registration.properties");
	private final Properties db = new Properties();

	public static RegistrationDBConnector instance() {
		RegistrationDBConnector rdbc = new RegistrationDBConnector();
		if (Files.exists(rdbc.file))
			try (Reader in = Files.newBufferedReader(rdbc.file)) {
				rdbc.db.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return rdbc;
	}

	public Properties nativeDB() {
		return db;
	}

	public RegistrationDBConnector lDB() {
		return this;
	}

	public RegistrationDBConnector sDB() {
		return this;
	}

	public void postLock(String id, String value, String owner, int timeout) {
		db.setProperty("LOCK/" + id, value);
	}

	public void setPreparingStatus(String study, IMTypeps.PsValue status) throws IMException {
		if (!Files.isDirectory(file.resolveSibling(study)))
			throw new IMException("No folder for study " + study);
		db.setProperty("PS/" + study, status.name());
	}

	@Override
	public void close() {
		try (Writer out = Files.newBufferedWriter(file)) {
			db.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
