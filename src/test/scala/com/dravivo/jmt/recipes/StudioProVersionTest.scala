/*
 * Pins the rules of StudioProVersion. A version parses from one to three dot-separated numbers,
 * compares part by part with missing parts taken as zero, and prints without trailing zero parts.
 */
package com.dravivo.jmt.recipes

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class StudioProVersionTest {

  @Test def oneToThreeNumericPartsParse(): Unit =
    assertEquals(StudioProVersion(9), StudioProVersion.tryParse("9").get)
    assertEquals(StudioProVersion(10, 18), StudioProVersion.tryParse("10.18").get)
    assertEquals(StudioProVersion(9, 0, 1), StudioProVersion.tryParse("9.0.1").get)
    // Empty parts, non-numeric parts and a fourth part all yield a Failure instead of throwing.
    for bad <- Seq("", "abc", "10.x", "1.2.3.4", "10..1") do
      assertTrue(StudioProVersion.tryParse(bad).isFailure, bad)

  @Test def versionsOrderByMajorMinorThenPatch(): Unit =
    // 9.99.99 sorts below 10, so the major part decides first; 10.18 beats 10.2.5 because minor
    // parts compare as numbers, not as text.
    assertTrue(StudioProVersion(9, 99, 99).compareTo(StudioProVersion(10)) < 0)
    assertTrue(StudioProVersion(10, 18).compareTo(StudioProVersion(10, 2, 5)) > 0)
    // The absent patch of 11.2 counts as zero, so 11.2.1 is greater.
    assertTrue(StudioProVersion(11, 2, 1).compareTo(StudioProVersion(11, 2)) > 0)
    assertEquals(0, StudioProVersion(11, 14).compareTo(StudioProVersion(11, 14, 0)))

  @Test def toStringDropsTrailingZeroParts(): Unit =
    assertEquals("10", StudioProVersion(10).toString)
    assertEquals("10.18", StudioProVersion(10, 18).toString)
    assertEquals("9.0.1", StudioProVersion(9, 0, 1).toString)
}
