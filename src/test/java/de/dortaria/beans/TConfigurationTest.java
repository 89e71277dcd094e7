package de.dortaria.beans;

import junit.framework.TestCase;

public class TConfigurationTest extends TestCase {

	/** A saved password reads back in the next start, which builds its key anew. */
	public void testSavedPasswordSurvivesRestart() throws Exception {
		TConfiguration first = new TConfiguration();
		first.setMru("password", "s3cret");
		first.save();
		TConfiguration next = new TConfiguration();
		next.load();
		assertEquals("s3cret", next.getMru("password"));
	}
}
