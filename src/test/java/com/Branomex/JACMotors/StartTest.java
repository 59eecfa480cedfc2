package com.Branomex.JACMotors;

import static org.junit.Assert.assertTrue;

import com.Branomex.JACMotors.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private static String main() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			HttpUtils.main(new String[0]);
		} finally {
			// Restored in finally, so a throw from main leaves no later output redirected.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void mainPrintsTheRecordStatusBeforeAndAfterRecordStart() {
		assertTrue(main().contains("connected--------:<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Function><Cmd>2016</Cmd><Status>0</Status>"));
		// After RecordStart, the expected status for command 2016 changes from 0 to 1.
		HttpUtils.submitGetData(HttpUtils.RecordStart);
		assertTrue(main().contains("<Cmd>2016</Cmd><Status>1</Status>"));
	}
}
