/*
 * Checks the static build-identification accessors of two classes named BuildIdentificationThread,
 * which sit in different packages.
 */
package com.pellarix.buildidentification;

import static org.junit.Assert.*;

import org.junit.Test;

public class BuildIdentificationThreadTest {

    @Test
    public void branchIsPrependedOnlyWhenItIsNotZero() {
        // For the first class, the number reads the same with or without the argument, and the
        // build type is empty.
        assertEquals("5", BuildIdentificationThread.getBuildNumber());
        assertEquals("5", BuildIdentificationThread.getBuildNumber(false));
        assertEquals("", BuildIdentificationThread.getBuildType());
        assertEquals("2009/11/13 15:29", BuildIdentificationThread.getBuildDate());

        // The master class's default number carries an extra leading part and a dot before the
        // number that getBuildNumber(false) returns alone.
        assertEquals("222222222.111111111", com.pellarix.buildidentification.master.BuildIdentificationThread.getBuildNumber());
        assertEquals("111111111", com.pellarix.buildidentification.master.BuildIdentificationThread.getBuildNumber(false));
        assertEquals("BuildTypeString", com.pellarix.buildidentification.master.BuildIdentificationThread.getBuildType());
        assertEquals("BuildDateString", com.pellarix.buildidentification.master.BuildIdentificationThread.getBuildDate());
    }
}
