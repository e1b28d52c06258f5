/*
 * Tests RepositoryDataCheck against a live database holding the profile repository table. Before
 * each test the table is emptied and refilled with two profiles, so every test sees the same rows.
 * The tests cover what main prints, the lookups by OID (existence, listing, content), table-name
 * case and loading through raw SQL.
 */
package ihe.net.ws.hl7.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

// Runs against the database that db/setup.sh sets up.
public class RepositoryDataCheckTest {

	private static final String TABLE = "hl7messageprofilerepository";
	private RepositoryDataCheck rdc;

	@Before
	public void loadTwoProfiles() throws Exception {
		rdc = new RepositoryDataCheck();
		try (Connection connection = rdc.connectRepository()) {
			// Clearing the table first means rows left by earlier tests, such as the ones the
			// loading test adds, cannot leak into later tests.
			connection.createStatement().executeUpdate("DELETE FROM " + TABLE);
			PreparedStatement insert = connection.prepareStatement("INSERT INTO " + TABLE + " (profile_oid, content) VALUES (?, ?)");
			for (String oid : new String[] { "1", "2.16.840" }) {
				insert.setString(1, oid);
				insert.setString(2, "<profile " + oid + "/>");
				insert.executeUpdate();
			}
		}
	}

	@Test
	public void mainPrintsEachOidWhetherOneIsThereAndItsContent() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Standard output is captured so that what main prints can be checked.
		System.setOut(new PrintStream(out, true));
		try {
			RepositoryDataCheck.main(new String[0]);
		} finally {
			// This is restored in finally, so later output still reaches the console even if main
			// throws.
			System.setOut(console);
		}
		String printed = out.toString();
		// Each expected line is tab-separated. For OID "1", main should print its label line, its
		// existence check and its content.
		for (String line : new String[] { "profile_oid\t1\n", "profile_oid\t2.16.840\n", "1 existe\ttrue\n", "1\t<profile 1/>\n" })
			assertTrue(printed, printed.contains(line));
	}

	@Test
	public void checksFindLoadedOidsOnly() throws Exception {
		String[] oids = rdc.checkListOfData(TABLE);
		// The OIDs are sorted so the comparison does not depend on the order the rows come back
		// in.
		Arrays.sort(oids);
		assertArrayEquals(new String[] { "1", "2.16.840" }, oids);
		assertTrue(rdc.checkForOIDData(TABLE, "2.16.840"));
		assertFalse(rdc.checkForOIDData(TABLE, "9"));
		assertEquals("<profile 2.16.840/>", rdc.checkStringData(TABLE, "2.16.840"));
		assertNull(rdc.checkStringData(TABLE, "9"));
	}

	@Test
	public void mixedCaseTableNameReachesTheSameTable() throws Exception {
		assertTrue(rdc.checkForOIDData("HL7MessageProfileRepository", "1"));
	}

	@Test
	public void loadingAddsRowsAndReportsAFailedRequest() throws Exception {
		assertTrue(rdc.repositoryLoadingData("INSERT INTO " + TABLE + " (profile_oid, content) VALUES ('3', 'x'), ('4', 'y')"));
		assertTrue(rdc.checkForOIDData(TABLE, "3"));
		assertTrue(rdc.checkForOIDData(TABLE, "4"));
		// OID "1" is already loaded by setup, so the request is expected to fail and return false
		// rather than throw.
		assertFalse(rdc.repositoryLoadingData("INSERT INTO " + TABLE + " (profile_oid, content) VALUES ('1', 'again')"));
	}
}
