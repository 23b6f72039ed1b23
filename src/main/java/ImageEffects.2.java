import java.util.Random;

public abstract class ImageEffects extends GameCanvas implements Runnable {

    /**
     * In array mode, 1 means just pressed, a value above 0 means held, and a value below 0 means
     * just released.
     */
    static byte[] keyStates;
    static byte[] keyStatesPrev;
    static int keysPressed;
    static int keysReleased;
    /**
     * Bitmask mode uses bit (1 << key), so key IDs must stay below 32. keyCount scans 0..24.
     */
    static int keysHeld;
    static int keysTyped;
    static int keysChanged;
    static int keysClicked;
    /** Value stored by setPendingLimit(). */
    static private int pendingLimit;
    /** Number of keys scanned by the key queries (one bit per key). */
    private static int keyCount = 25;
    /** Fixed-point 1.0. */
    final static int fixedOne = 1 << GameConfig.fixedShift;
    /** Fixed-point 0.5, used for rounding. */
    final static int fixedHalf = fixedOne >> 1;
    /** Shared random generator, created by seedRandom(). */
    static java.util.Random random;
    /** X result of distanceAndAngle() and lineIntersection(). */
    static int resultX;
    /** Y result of distanceAndAngle() and lineIntersection(). */
    static int resultY;
    /** Intersection point found by segmentIntersect(). */
    static int intersectX;
    static int intersectY;
    private static int sortStride;
    private static int sortOffset;
    private static int[] sortIndex;
    private static int[] sortData;
    static int curveX;
    static int curveY;
    static int curveZ;
    /**
     * Indexed 0..quarterTurn by sine(), so it needs quarterTurn + 1 entries. Null until
     * loadLevel() reads it.
     */
    private static int[] sineTable;
    /**
     * Indexed 0..255 by sqrtLookup(), so it needs 256 entries. Null until loadLevel() reads it.
     */
    private static int[] sqrtTable;
    /**
     * Built on first use by atan2Cached(). Entry i is the angle of (fixedOne, i), which covers one
     * eighth of a turn.
     */
    private static int[] atan2Table;
    /** Number of angle units per full turn. */
    static final int turnUnits = 1 << GameConfig.angleShift;
    /** Constant = degrees(90). Used for sine quadrant boundaries. */
    static final int quarterTurn = degreesToUnits(90);
    /** Constant = degrees(180). Used for sine quadrant boundaries. */
    static final int halfTurn = degreesToUnits(180);
    /** Constant = degrees(270). Used for sine quadrant boundaries */
    static final int threeQuarterTurn = degreesToUnits(270); // i.e. 3π/2
    /** Constant = degrees(360). Used for sine quadrant boundaries */
    static final int fullTurn = degreesToUnits(360); // i.e. 2π
    /** Pre-computed 180 / π in fixed-point. */
    private final static int radiansFactor = fixedDiv(180 << GameConfig.fixedShift, fixedPi);
    /** Pre-computed turnUnits / 360 in fixed-point — used for fromDegrees() conversion. */
    private final static int degreesFactor = fixedDiv(1 << GameConfig.angleShift, 360);

    /**
     * Clear a single key’s state. With per-key arrays both current and previous state are set to 0;
     * otherwise all key bitmasks are cleared if the key is held.
     *
     * @param key the ID of the key you want to clear its state
     */
    static public void clearKey(int key) {
        // Zeroing both arrays means the key reports neither press nor release until it changes
        // again.
        if (GameConfig.keyStateArrays) {
            keyStates[key] = 0;
            keyStatesPrev[key] = 0;
        } else {
            // In bitmask mode, clearing a held key clears every mask, not only that key's bit.
            if ((keysHeld & (1 << key)) != 0) {
                keysPressed = 0;
                keysReleased = 0;
                keysHeld = 0;
                keysTyped = 0;
                keysChanged = 0;
                keysClicked = 0;
            }
        }
    }

    /**
     * Returns the highest ID of a key being held, or -1 if no key is currently held.
     *
     * @return the ID of a key being held, or -1 if no key held
     */
    static public int lastHeldKey() {
        if (GameConfig.keyStateArrays) {
            for (int k = keyCount; --k >= 0;) {
                if (keyStates[k] > 0) {
                    return k;
                }
            }
        } else {
            for (int k = keyCount; --k >= 0;) {
                if ((keysHeld & (1 << k)) != 0) {
                    return k;
                }
            }
        }
        return -1;
    }

    /**
     * Check if a specific key is currently held down (pressed and not yet released).
     *
     * @param key the ID of the key to check
     * @return true if the key is held down, false otherwise
     */
    static public boolean isHeld(int key) {
        if (GameConfig.keyStateArrays) {
            return keyStates[key] > 0;
        } else {
            return (keysHeld & (1 << key)) != 0;
        }
    }

    /**
     * Check if a specific key is NOT currently held down.
     *
     * @param key the ID of the key to check
     * @return true if the key is NOT held down, false if it is being held
     */
    static public boolean isNotHeld(int key) {
        if (GameConfig.keyStateArrays) {
            return keyStates[key] <= 0;
        } else {
            return (keysHeld & (1 << key)) == 0;
        }
    }

    /**
     * Return the ID of a just pressed key, or -1 if none. When multiple keys are pressed, this returns the highest-index one.
     *
     * @return key ID that was just pressed, or -1 if no key was pressed
     */
    static public int lastPressedKey() {
        if (GameConfig.keyStateArrays) {
            for (int k = keyCount; --k >= 0;) {
                if (keyStates[k] == 1) {
                    return k;
                }
            }
        } else {
            // Skips the scan when no bit is set.
            if (keysPressed == 0) {
                return -1;
            }
            for (int k = keyCount; --k >= 0;) {
                if ((keysPressed & (1 << k)) != 0) {
                    return k;
                }
            }
        }
        return -1;
    }

    /**
     * Return the ID of a just released key, or -1 if none. When multiple keys are released, this returns the highest-index one.
     *
     * @return key ID that was just released, or -1 if no key was released
     */
    static public int lastReleasedKey() {
        if (GameConfig.keyStateArrays) {
            for (int k = keyCount; --k >= 0;) {
                if (keyStates[k] < 0) {
                    return k;
                }
            }
        } else {
            if (keysReleased == 0) {
                return -1;
            }
            for (int k = keyCount; --k >= 0;) {
                if ((keysReleased & (1 << k)) != 0) {
                    return k;
                }
            }
        }
        return -1;
    }

    /**
     * Check if a specific key just went down (transition from up → down).
     *
     * @param key the ID of the key to check
     * @return true if the key was just pressed
     */
    static public boolean isPressed(int key) {
        if (GameConfig.keyStateArrays) {
            return keyStates[key] == 1;
        } else {
            return (keysPressed & (1 << key)) != 0;
        }
    }

    /**
     * Check if a specific key just came up (transition from down → up).
     *
     * @param key the ID of the key to check
     * @return true if the key was just released
     */
    static public boolean isReleased(int key) {
        if (GameConfig.keyStateArrays) {
            return keyStates[key] < 0;
        } else {
            return (keysReleased & (1 << key)) != 0;
        }
    }

    static final void setPendingLimit(int newLimit) {
        pendingLimit = newLimit;
    }

    static final void setNoLimit() {
        setPendingLimit(Integer.MAX_VALUE);
    }

    static final void unsetLimit() {
        setPendingLimit(-1);
    }

    static void logMessage(String message) {
    }

    static void logConditional(boolean condition, String message) {
    }

    static void logWarning(String message) {
    }

    static void logError(String message) {
    }

    static void loadLevel(String path, int off_data, int off_xed) {
        ImageEffects.openPreferred(path);
        // A negative offset means no table. The table is then set to null, and sine() or
        // sqrtLookup() must not be called.
        if (off_data >= 0) {
            sineTable = (int[]) ImageEffects.readObjectAt(off_data);
        } else {
            sineTable = null;
        }
        if (off_xed >= 0) {
            sqrtTable = (int[]) ImageEffects.readObjectAt(off_xed);
        } else {
            sqrtTable = null;
        }
        // Both reads happen between openPreferred() and releaseAll().
        ImageEffects.releaseAll();
    }

    static void onReleaseStaticData() {
        // After this, sine() and sqrtLookup() need loadLevel() again and randomRange() needs
        // seedRandom(). atan2Table is rebuilt on its next use.
        sineTable = null;
        sqrtTable = null;
        random = null;
        atan2Table = null;
    }

    /**
     * Convert a value between the fixed-point scale and the angle scale.
     */
    static final int convertScale(int value) {
        // The left shift keeps every bit. The right shift drops the low bits. E.g. fixedShift 16
        // and angleShift 12 shift left by 4.
        if (GameConfig.fixedShift > GameConfig.angleShift) {
            return value << GameConfig.fixedShift - GameConfig.angleShift;
        } else if (GameConfig.fixedShift < GameConfig.angleShift) {
            return value >> GameConfig.angleShift - GameConfig.fixedShift;
        }
        return value;
    }

    /**
     * Convert integer to fixed-point.
     */
    static final int toFixedPoint(int i) {
        return i << GameConfig.fixedShift;
    }

    /**
     * Convert fixed-point to integer with rounding (e.g. 3.7 → 4, 3.2 → 3).
     */
    static final int fromFixedRounded(int f) {
        // Adds half, then shifts. E.g. with fixedShift 8, 3.7 (947) gives (947 + 128) >> 8 = 4.
        return f + (1 << GameConfig.fixedShift - 1) >> GameConfig.fixedShift;
    }

    /**
     * Approximate fixed-point value of x / 10 (multiplies by 6554 / 65536).
     */
    static final int scaleDown(int x) {
        // 6554 / 65536 is about 0.1, and the shorter shift leaves the result in fixed-point. E.g.
        // with fixedShift 8, x = 50 gives 327700 >> 8 = 1280, which is 5.0. x * 6554 must fit in
        // int.
        return (x * 6554) >> (16 - GameConfig.fixedShift);
    }

    /**
     * Integer log₂ — returns floor(log₂(n)). E.g. floorLog2(2) = 1, floorLog2(3) = 1, floorLog2(4) = 2, floorLog2(15) = 3, floorLog2(16) = 4.
     */
    static final int floorLog2(int n) {
        int l = 0;
        // Any n <= 1, including 0 and negatives, returns 0.
        while ((n >> l) > 1) {
            l++;
        }
        return l;
    }

    /**
     * True if a and b have the same sign (both positive or both negative).
     */
    static final boolean sameSign(int a, int b) {
        return (a ^ b) >= 0;
    }

    /**
     * 64-bit version of sameSign() — used in high-precision intersection tests.
     */
    static final boolean sameSignLong(long a, long b) {
        return (a ^ b) >= 0;
    }

    /**
     * 2D cross product (determinant of 2×2 matrix): a*d - b*c. E.g. determinant(1,2,3,4) == 1*4 - 2*3 == -2; determinant(3,1,1,3) == 3*3 - 1*1 == 8; determinant(0,0,5,5) == 0
     */
    static final int determinant(int a, int b, int c, int d) {
        return a * d - b * c;
    }

    /**
     * 2D dot product: ax*bx + ay*by. E.g. dotProduct(1,0,0,1) == 0 (perpendicular unit vectors); dotProduct(1,0,1,0) == 1 (parallel unit vectors); dotProduct(2,3,4,5) == 23
     */
    static final int dotProduct(int ax, int ay, int bx, int by) {
        return ax * bx + ay * by;
    }

    /**
     * Squared length (magnitude²) of vector (x, y): x*x + y*y. E.g. lengthSquared(0, 0) == 0; lengthSquared(3, 4) == 25; lengthSquared(-3, -4) == 25; lengthSquared(1, 0) == 1
     */
    static final int lengthSquared(int x, int y) {
        return x * x + y * y;
    }

    /**
     * Approximate length of (x, y) by a number of Newton iterations on sqrt(x² + y²), starting from 1.
     */
    static int approxSqrt(int x, int y, int iterations) {
        int r2 = x * x + y * y;
        // With iterations 0 the start value 1 is returned. Starting at 1, the early steps only
        // halve the estimate, so enough iterations are needed.
        int r = 1;
        while (--iterations >= 0 && r != 0) {
            r = (r + r2 / r) >> 1;
        }
        return r;
    }

    /**
     * Seed the shared random generator, creating it if needed.
     */
    static final void seedRandom(long seed) {
        // Reuses the generator when it exists, so a repeated seed replays the same sequence.
        if (random == null) {
            random = new java.util.Random(seed);
        } else {
            random.setSeed(seed);
        }
    }

    /**
     * Return a random integer in the range [min, max). If max == min, returns max. E.g. randomRange(0, 10) returns 0–9; randomRange(5, 5) returns 5.
     */
    static int randomRange(int min, int max) {
        if (max != min) {
            // random must already exist through seedRandom(). Integer division truncates, so with
            // max > min the offset falls in [0, max - min).
            int r = random.nextInt();
            if (r < 0) {
                r *= -1;
            }
            min += r % (max - min);
        }
        return min;
    }

    /**
     * Return the next integer of the shared random generator.
     */
    static final int nextRandom() {
        return random.nextInt();
    }

    /**
     * Convert degrees to game angle units.
     *
     * @param degrees input degrees
     * @return the angle in game units
     */
    static final int degreesToUnits(int degrees) {
        // Multiplies before dividing to keep precision. E.g. with angleShift 12, 90 gives 90 *
        // 4096 / 360 = 1024.
        return degrees * turnUnits / 360;
    }

    /**
     * Convert game angle units back to degrees.
     */
    static final int unitsToDegrees(int units) {
        // The shift floors, so negative units round toward negative infinity.
        return units * 360 >> GameConfig.angleShift;
    }

    /**
     * Cosine via sine phase offset — cos(θ) = sin(90° − θ).
     */
    static final int cosine(int angle) {
        return sine(quarterTurn - angle);
    }

    /**
     * Sine — lookup table of one quadrant plus quadrant symmetry.
     */
    static int sine(int angle) {
        if (angle < 0) {
            angle &= fullTurn - 1;
        }
        // fullTurn equals turnUnits, a power of two, so this mask wraps any angle into [0,
        // fullTurn).
        int a = angle & fullTurn - 1;
        if (a <= quarterTurn) {
            return sineTable[a];
        }
        // The second quadrant mirrors around quarterTurn, the third repeats the first negated, and
        // the fourth mirrors back, so only 0..quarterTurn is stored.
        if (a < halfTurn) {
            a = halfTurn - a;
            return sineTable[a];
        }
        if (a <= threeQuarterTurn) {
            a -= halfTurn;
            return -sineTable[a];
        }
        a = fullTurn - a;
        return -sineTable[a];
    }

    /**
     * Sine / cosine in fixed-point. Returns Integer.MAX_VALUE where the cosine is 0.
     */
    static int tangent(int angle) {
        int s = sine(angle);
        int c = cosine(angle);
        // Integer.MAX_VALUE stands in for the undefined value at cosine 0, so comparisons in
        // searchAngle() still order at quarterTurn and threeQuarterTurn.
        return (c == 0) ? (Integer.MAX_VALUE) : (toFixedPoint(s) / c);
    }

    /**
     * Binary search for the angle between a and b whose tangent() value matches t. Helper of atan2().
     */
    private static int searchAngle(int a, int b, int t) {
        int mid = a + b >> 1;
        // Keeps a < b and narrows the range until the two are adjacent. The return then picks
        // whichever end t has reached.
        while (a + 1 < b) {
            mid = a + b >> 1;
            if (t > tangent(mid)) {
                a = mid;
            } else {
                b = mid;
            }
        }
        return (t >= tangent(b)) ? b : a;
    }

    /**
     * Two-argument arc-tangent — returns the angle of the vector (x, y) in game angle units.
     */
    static int atan2(int x, int y) {
        // Each quadrant is searched separately, and the ratio y * fixedOne / x must fit in int.
        // Points on an axis return their axis angle without searching, and (0, 0) returns 0.
        if (x > 0) {
            if (y > 0) {
                return searchAngle(0, quarterTurn, y * fixedOne / x);
            } else if (y == 0) {
                return 0;
            } else {
                return searchAngle(threeQuarterTurn, fullTurn, y * fixedOne / x);
            }
        } else if (x == 0) {
            if (y > 0) {
                return quarterTurn;
            } else if (y == 0) {
                return 0;
            } else /*y < 0*/ {
                return threeQuarterTurn;
            }
        } else /*x < 0*/ {
            if (y > 0) {
                return searchAngle(quarterTurn, halfTurn, y * fixedOne / x);
            } else if (y == 0) {
                return halfTurn;
            } else /*y < 0*/ {
                return searchAngle(halfTurn, threeQuarterTurn, y * fixedOne / x);
            }
        }
    }

    /**
     * Cached atan2() using a lookup table of fixedOne + 1 entries.
     * If caching is off, falls back to uncached atan2().
     */
    static int atan2Cached(int x, int y) {
        if (GameConfig.cacheAtan2) {
            if (atan2Table == null) {
                atan2Table = new int[fixedOne + 1];
                for (int i = 0; i < fixedOne + 1; i++) {
                    atan2Table[i] = atan2(fixedOne, i);
                }
            }
            // Axis vectors are answered directly, since a zero component would make the ratio
            // divide by zero. (0, 0) gives 0.
            if (x == 0) {
                if (y > 0) {
                    return quarterTurn;
                } else if (y == 0) {
                    return 0;
                } else {
                    return threeQuarterTurn;
                }
            } else if (x > 0) {
                // Each octant reuses the table by symmetry. The index is always smaller over
                // larger component, so it stays in [0, fixedOne]. When |x| < |y| the ratio is
                // flipped and the angle reflected about the nearest diagonal, using quarterTurn or
                // threeQuarterTurn.
                if (y >= 0) {
                    if (x >= y) {
                        int a = y * fixedOne / x;
                        return atan2Table[a];
                    } else {
                        int a = x * fixedOne / y;
                        return quarterTurn - atan2Table[a];
                    }
                } else {
                    y *= -1;
                    if (x >= y) {
                        int a = y * fixedOne / x;
                        return fullTurn - atan2Table[a];
                    } else {
                        int a = x * fixedOne / y;
                        return threeQuarterTurn + atan2Table[a];
                    }
                }
            } else {
                x *= -1;
                if (y >= 0) {
                    if (x >= y) {
                        int a = y * fixedOne / x;
                        return halfTurn - atan2Table[a];
                    } else {
                        int a = x * fixedOne / y;
                        return quarterTurn + atan2Table[a];
                    }
                } else {
                    y *= -1;
                    if (x >= y) {
                        int a = y * fixedOne / x;
                        return halfTurn + atan2Table[a];
                    } else {
                        int a = x * fixedOne / y;
                        return threeQuarterTurn - atan2Table[a];
                    }
                }
            }
        }
        return atan2(x, y);
    }

    /**
     * Square-root via tiered lookup table — no division, no Math.sqrt(). Negative input gives 0.
     */
    static int sqrtLookup(int a) {
        // Each band shifts a right by an even count 2k so that sqrt(a) = sqrt(a >> 2k) << k. The
        // table holds about 16 * sqrt(i), so every band applies a net shift of k - 4. E.g. a =
        // 10000 uses sqrtTable[156] (about 200) >> 1, which is 100.
        if (a >= (1 << 16)) {
            if (a >= (1 << 24)) {
                if (a >= (1 << 28)) {
                    return (a >= (1 << 30)) ? (sqrtTable[a >> 24] << 8) : (sqrtTable[a >> 22] << 7);
                } else {
                    return (a >= (1 << 26)) ? (sqrtTable[a >> 20] << 6) : (sqrtTable[a >> 18] << 5);
                }
            } else {
                if (a >= (1 << 20)) {
                    return (a >= (1 << 22)) ? (sqrtTable[a >> 16] << 4) : (sqrtTable[a >> 14] << 3);
                } else {
                    return (a >= (1 << 18)) ? (sqrtTable[a >> 12] << 2) : (sqrtTable[a >> 10] << 1);
                }
            }
        } else {
            if (a >= (1 << 8)) {
                if (a >= (1 << 12)) {
                    return (a >= (1 << 14)) ? (sqrtTable[a >> 8]) : (sqrtTable[a >> 6] >> 1);
                } else {
                    return (a >= (1 << 10)) ? (sqrtTable[a >> 4] >> 2) : (sqrtTable[a >> 2] >> 3);
                }
            } else {
                return (a >= (0)) ? (sqrtTable[a] >> 4) : (0);
            }
        }
    }

    /**
     * 64-bit integer square root (pure long arithmetic). Computes floor(√n) bit by bit, for results up to 16 bits. n must be ≥ 0.
     */
    static int integerSqrt(long n) {
        long result = 0;
        long power = 1<<15; // 32768
        int exponent = 15;

        do {
            // Trial value (2 * result + power) * power, with power = 2^exponent, is the growth of
            // result squared when this bit is set. Results top out at 16 bits, so n at or above
            // 2^32 yields 65535.
            long mod = (result << 1) + power << exponent--;
            if (n >= mod) {
                n -= mod;
                result += power;
            }
        } while ((power >>= 1) > 0);

        return (int) result;
    }

    /**
     * Fixed-point square root computed bit by bit, stopping after the given number of iterations.
     */
    static int fixedSqrtLoop(int num, int iterations) {
        int pwr = 1073741824 >> 16 - GameConfig.fixedShift;
        int q4Sqrt = 0;
        // Each pass settles one result bit, highest first. A small iterations count leaves the
        // lower bits zero.
        while (pwr >= 256 && iterations-- > 0) {
            final int q4Sqrt1 = q4Sqrt + pwr;
            if (num >= q4Sqrt1) {
                num -= q4Sqrt1;
                q4Sqrt = q4Sqrt1 + pwr;
            }
            num <<= 1;

            pwr >>= 1;
        }
        return q4Sqrt >> 8;
    }

    /**
     * AABB overlap of (ax0, ay0)-(ax1, ay1) and (bx0, by0)-(bx1, by1); touching edges count as overlap.
     */
    static final boolean rectanglesOverlap(
            int ax0, int ay0, int ax1, int ay1,
            int bx0, int by0, int bx1, int by1) {

        // Edges that touch count as overlap. Each box needs min <= max.
        return !(ax1 < bx0
                || ax0 > bx1
                || ay1 < by0
                || ay0 > by1);
    }

    /**
     * AABB overlap — [xMin, yMin, xMax, yMax] arrays.
     */
    static final boolean rectsIntersect(int[] r0, int[] r1) {
        return !(r0[2] < r1[0]
                || r0[0] > r1[2]
                || r0[3] < r1[1]
                || r0[1] > r1[3]);
    }

    /**
     * Rect vs bounding-box AABB test.
     */
    static final boolean rectIntersectsBox(int[] r, int bx, int by, int bX, int bY) {
        return !(r[2] < bx
                || r[0] > bX
                || r[3] < by
                || r[1] > bY);
    }

    /**
     * Grow a [xMin, yMin, xMax, yMax] rect to also include another such rect.
     */
    static final void expandBoundsByRect(int[] bo, int[] r) {
        expandRect(bo, r[0], r[1], r[2], r[3]);
    }

    /**
     * Grow a [xMin, yMin, xMax, yMax] rect to also include the given AABB.
     */
    static final void expandRect(int[] bo, int mixX, int mixY, int _maxX, int _maxY) {
        // Only widens, so bo's corners move outward.
        if (bo[0] > mixX)
        {
            bo[0] = mixX;
        }
        if (bo[1] > mixY) {
            bo[1] = mixY;
        }
        if (bo[2] < _maxX) {
            bo[2] = _maxX;
        }
        if (bo[3] < _maxY) {
            bo[3] = _maxY;
        }
    }

    /**
     * 2D line segment intersection of (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4).
     * Returns 1 and stores the point in intersectX/intersectY, 0 if they do not meet, -1 if they are parallel.
     */
    static int segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long dx12 = x2 - x1;
        long dx1 = x1 - x3;
        long dx34 = x3 - x4;
        long maxx, minx;
        // Cheap bounding-box rejection on each axis before any products. The long operands keep
        // the cross products below from overflowing int.
        if (dx12 < 0) {
            maxx = x1;
            minx = x2;
        } else {
            maxx = x2;
            minx = x1;
        }
        if (dx34 > 0) {
            if (maxx < x4 || x3 < minx) {
                return 0;
            }
        } else {
            if (maxx < x3 || x4 < minx) {
                return 0;
            }
        }
        long dy12 = y2 - y1;
        long dy1 = y1 - y3;
        long dy34 = y3 - y4;
        long maxy, miny;
        if (dy12 < 0) {
            maxy = y1;
            miny = y2;
        } else {
            maxy = y2;
            miny = y1;
        }
        if (dy34 > 0) {
            if (maxy < y4 || y3 < miny) {
                return 0;
            }
        } else {
            if (maxy < y3 || y4 < miny) {
                return 0;
            }
        }
        // n1 / d is the position along the first segment (0 at x1,y1, 1 at x2,y2). The sign tests
        // below keep it in [0, 1] without dividing. Endpoints count as hits.
        long n1 = (dy34 * dx1 - dx34 * dy1);
        long d = (dy12 * dx34 - dx12 * dy34);

        if (d > 0) {
            if (n1 < 0 || n1 > d) {
                return 0;
            }
        } else if (n1 > 0 || n1 < d) {
            return 0;
        }
        // n2 / d is the position along the second segment, checked to [0, 1] the same way.
        long n2 = (dx12 * dy1 - dy12 * dx1);
        if (d > 0) {
            if (n2 < 0 || n2 > d) {
                return 0;
            }
        } else {
            if (n2 > 0 || n2 < d) {
                return 0;
            }
        }
        // Reached with d == 0 only when n1 and n2 are also 0, because the range checks above
        // reject any nonzero n over a zero d. So -1 means collinear with overlapping boxes, and
        // parallel lines that are apart return 0.
        if (d == 0) {
            return -1;
        }
        // divide by d, rounded to the nearest integer
        long dividend = n1 * dx12;
        // Rounds the quotient to nearest, half away from zero: half of |d| is added with the sign
        // the quotient will have, then division truncates. E.g. dividend 7, d 2 gives 8 / 2 = 4;
        // dividend -7, d 2 gives -8 / 2 = -4.
        intersectX = (int) (x1 + (dividend + (sameSignLong(dividend, d) ? d >> 1 : -d >> 1)) / d);
        dividend = n1 * dy12;
        intersectY = (int) (y1 + (dividend + (sameSignLong(dividend, d) ? d >> 1 : -d >> 1)) / d);
        return 1;
    }

    /**
     * Relates the target point to the line from base through lineEnd: returns its distance times the cosine of the
     * angle between them, and stores a fixed-point point derived from the sine part in resultX/resultY.
     */
    static int distanceAndAngle(
            int baseX, int baseY,
            int lineEndX, int lineEndY,
            int targetX, int targetY) {
        // rawX and rawY are distance times a sine-table value and are not shifted back. Only the
        // stored result goes through fixedMul().
        final int lineAngle = atan2Cached(lineEndX - baseX, lineEndY - baseY);
        final int offsetX = targetX - baseX;
        final int offsetY = targetY - baseY;
        final int distanceFromBase = sqrtLookup(lengthSquared(offsetX, offsetY));
        final int angleDelta = Math.abs(lineAngle - atan2Cached(offsetX, offsetY));
        final int rawX = distanceFromBase * cosine(angleDelta);
        final int rawY = distanceFromBase * sine(angleDelta);
        // resultX and resultY are shared with lineIntersection(), so read them before either
        // method is called again.
        resultX = fixedAdd(toFixedPoint(baseX), fixedMul(rawY, sine(lineAngle)));
        resultY = fixedAdd(toFixedPoint(baseY), fixedMul(rawY, cosine(lineAngle)));
        return rawX;
    }

    /**
     * In-place ascending quicksort of an int array.
     */
    static final void sortInts(int[] arr) {
        quickSortInts(arr, 0, arr.length - 1);
    }

    /**
     * Quicksort of arr between begin and end, inclusive.
     */
    private static void quickSortInts(int[] arr, int begin, int end) {
        final int a = begin;
        final int b = end;
        // arr must hold at least one element, because arr[begin] is read before any check. Taking
        // the pivot leaves a hole, and the two scans alternately fill it from the right and from
        // the left.
        final int pivot = arr[begin];

        while (begin < end) {
            while (arr[end] >= pivot && begin < end) {
                end--;
            }
            if (begin != end) {
                arr[begin] = arr[end];
                begin++;
            }
            while (arr[begin] <= pivot && begin < end) {
                begin++;
            }
            if (begin != end) {
                arr[end] = arr[begin];
                end--;
            }
        }

        // The last hole is the pivot's final slot. Everything left of it is <= pivot and
        // everything right is >= pivot.
        arr[begin] = pivot;
        final int a1 = a;
        final int b1 = b;

        if (a1 < begin) {
            quickSortInts(arr, a1, begin - 1);
        }
        if (b1 > begin) {
            quickSortInts(arr, begin + 1, b1);
        }
    }

    static final int[] sortIndexes(int[] arr) {
        return sortIndexesStrided(arr, 1, 0);
    }

    /**
     * Return an array of indexes to a sorted array. Items are stored as records of stride values each, and are
     * compared by the value at offset within a record. The original array is not modified; the returned index
     * array is shared and reused between calls.
     *
     * @param _itemsToSort the records to sort
     * @param stride number of values per record
     * @param offset position of the sort key within a record
     */
    static int[] sortIndexesStrided(final int[] _itemsToSort, final int stride, final int offset) {
        // quickSortIndexes() reads these statics, so they must be set before sorting. A trailing
        // partial record is ignored by the division below.
        sortStride = stride;
        sortOffset = offset;
        sortData = _itemsToSort;

        // reset index array
        int length = sortData.length / sortStride;
        // The index array is reused while the record count stays the same. Callers that keep a
        // result must copy it before the next call.
        if (sortIndex != null && sortIndex.length != length) {
            // the number of records changed, so the index array is rebuilt
            sortIndex = null;

            ImageEffects.onDecodeDone();
        }
        if (sortIndex == null) {
            sortIndex = new int[length];
        }
        for (int i = 0; i < length; ++i) {
            sortIndex[i] = i;
        }

        // go sort them
        quickSortIndexes(0, length - 1);

        return sortIndex;
    }

    /**
     * Index sort implementation
     */
    private static void quickSortIndexes(int aPos, int bePos) {
        final int a = aPos;
        final int b = bePos;
        // The pivot is a record number, not a key. Keys are always read as sortData[record *
        // sortStride + sortOffset].
        final int pivot = sortIndex[aPos];

        while (aPos < bePos) {
            while (sortData[sortIndex[bePos] * sortStride + sortOffset] >= sortData[pivot * sortStride + sortOffset] && aPos < bePos) {
                bePos--;
            }
            if (aPos != bePos) {
                sortIndex[aPos] = sortIndex[bePos];
                aPos++;
            }
            while (sortData[sortIndex[aPos] * sortStride + sortOffset] <= sortData[pivot * sortStride + sortOffset] && aPos < bePos) {
                aPos++;
            }
            if (aPos != bePos) {
                sortIndex[bePos] = sortIndex[aPos];
                bePos--;
            }
        }

        sortIndex[aPos] = pivot;
        final int a1 = a;
        final int b1 = b;

        if (a1 < aPos) {
            quickSortIndexes(a1, aPos - 1);
        }
        if (b1 > aPos) {
            quickSortIndexes(aPos + 1, b1);
        }
    }

    /**
     * One coordinate of a quadratic Bezier — start weighted by (1−t)², control by 2t(1−t), end by t².
     */
    private static final int bezierCoord(int start, int ctrl, int end, int inv_t, int one_t, int t2) {
        // Each weight is a product of two fixed-point values, so the sum is divided by fixedOne
        // squared. E.g. with fixedShift 8 and t = 128 (0.5), points 0, 100, 200 give (2*100*16384
        // + 200*16384) / 65536 = 100. A coordinate times fixedOne squared must fit in int.
        return (start * one_t + 2 * ctrl * inv_t + end * t2) / (1 << (GameConfig.fixedShift * 2));
    }

    /**
     * Evaluate a 2D quadratic Bezier curve at fixed-point parameter t. Results are stored in curveX/curveY.
     */
    static void quadraticCurve(
            int x0, int y0,
            int x1, int y1,
            int x2, int y2,
            int t) {
        // The third argument of bezierCoord() is the t(1 - t) weight and the fourth is (1 - t)
        // squared, whatever their names say.
        int t2 = t * t;
        int inv_t = fixedOne - t;
        int one_t = inv_t * inv_t;
        int inv_t_t = inv_t * t;

        curveX = bezierCoord(x0, x1, x2, inv_t_t, one_t, t2);
        curveY = bezierCoord(y0, y1, y2, inv_t_t, one_t, t2);
    }

    /**
     * Evaluate a 3D quadratic Bezier curve at fixed-point parameter t. Results are stored in curveX/curveY/curveZ.
     */
    static void cubicCurve(
            int x0, int y0, int z0,
            int x1, int y1, int z1,
            int x2, int y2, int z2,
            int t) {
        // Uses three control points per axis with the same quadratic weights as quadraticCurve().
        int t2 = t * t;
        int inv_t = fixedOne - t;
        int one_t = inv_t * inv_t;
        int inv_t_t = inv_t * t;

        curveX = bezierCoord(x0, x1, x2, inv_t_t, one_t, t2);
        curveY = bezierCoord(y0, y1, y2, inv_t_t, one_t, t2);
        curveZ = bezierCoord(z0, z1, z2, inv_t_t, one_t, t2);
    }

    // =========================================================================
    //  Fixed-point arithmetic helpers
    // =========================================================================
    /**
     * Fixed-point add — just plain + (no scaling needed).
     */
    static final int fixedAdd(int a, int b) {
        return a + b;
    }

    /**
     * Fixed-point subtract — plain −.
     */
    static final int fixedSub(int a, int b) {
        return a - b;
    }

    /**
     * Fixed-point multiply: (a * b) &gt;&gt; fixedShift, rounded — uses long internally for precision.
     */
    static final int fixedMul(int a, int b) {
        long product = (long) a * b;
        // Adding half before the arithmetic shift rounds to nearest, with halves going toward
        // positive infinity.
        product += (1 << GameConfig.fixedShift - 1); // Round to minimize error
        return (int) (product >> GameConfig.fixedShift);
    }

    /**
     * Fixed-point divide: (a &lt;&lt; fixedShift) / b, rounded — uses long internal precision.
     */
    static final int fixedDiv(int a, int b) {
        // The doubled quotient plus 1, then halved, rounds half up. E.g. with fixedShift 8, 1 / 3
        // gives 512 / 3 = 170, then 171 >> 1 = 85. The cast happens before the halving, so the
        // doubled quotient must fit in int.
        long quotient = (((long) a << GameConfig.fixedShift) << 1);
        quotient /= (b);
        quotient += 1;
        return (int) quotient >> 1;
    }

    /**
     * Fixed-point square: value * value.
     */
    static final int fixedSquare(int value) {
        return fixedMul(value, value);
    }

    /**
     * Fixed-point integer power: repeated multiplication — value^power.
     */
    static final int fixedPow(int value, int power) {
        // A power of 0 or less returns value itself.
        int result = value;
        for (int i = 1; i < power; ++i) {
            result = fixedMul(result, value);
        }
        return result;
    }

    /**
     * Integer power: value^power — plain repeated multiplication.
     */
    static final int intPow(int value, int power) {
        // A power of 0 or less returns value itself.
        int result = value;
        for (int i = 1; i < power; ++i) {
            result *= value;
        }
        return result;
    }

    /**
     * Round a fixed-point value to the nearest whole integer (no fractional part). Returns the nearest integer value as fixed-point.
     */
    static final int roundToUnit(int value) {
        // E.g. with fixedShift 8, 3.7 (947) becomes (1075 >> 8) << 8 = 1024, which is 4.0.
        return (value + (ImageEffects.fixedOne >> 1)) >> GameConfig.fixedShift << GameConfig.fixedShift;
    }

    /**
     * Fixed-point square root computed bit by bit. Input must be ≥ 0 in fixed-point form.
     */
    static int sqrtFixed(int a) {
        if (a == 0 || a == fixedOne) {
            return a;
        }

        // one extra bit of shift when the fixed-point shift is odd
        int reductionShift = ((GameConfig.fixedShift & 1) == 0) ? (0) : (1);
        long i = a;
        long result = 0;
        // An odd fixedShift cannot be halved evenly, so one bit comes off the start here and off
        // the final shift below.
        long b = 1 << (30 - reductionShift);
        while (b >= 16 << 4) {
            if (i >= result + b) {
                i -= result + b;
                result += b << 1;
            }
            b >>= 1;
            i <<= 1;
        }
        return (int) (result >> ((16 - (GameConfig.fixedShift >> 1)) - reductionShift));
    }

    /**
     * Fixed-point square root of a long value — delegates to sqrtFixed() below Integer.MAX_VALUE, else uses a bit-by-bit method. Input must be ≥ 0.
     */
    static int sqrtLong(long a) {
        if (a == 0 || a == fixedOne) {
            return (int) a;
        }
        // Values below Integer.MAX_VALUE take the int routine. Only larger ones use the long loop.
        if (a < Integer.MAX_VALUE) {
            return sqrtFixed((int) a);
        }
        int reductionShift = 30 - GameConfig.fixedShift;

        int b = 1 << 30;
        int q = 0;

        long i = a;
        do {
            long t = (long) (q + q + b) << reductionShift;
            if (i >= t) {
                q += b;
                i -= t;
            }
            b >>= 1;
        } while (reductionShift-- >= 0);
        return q;
    }

    /**
     * Fixed-point squared magnitude of (dx, dy), rounded.
     */
    static int fixedMagnitudeSquared(int dx, int dy) {
        // Squares are taken in long so that large components do not overflow. The rounded result
        // must still fit in int.
        final long dx_dx = (long) dx * dx;
        final long dy_dy = (long) dy * dy;
        return (int) ((dx_dx + dy_dy + (ImageEffects.fixedHalf)) >> GameConfig.fixedShift);
    }

    /**
     * Fixed-point vector magnitude (length of v(a, b)) via sqrtLong.
     */
    static final int fixedLength(int a, int b) {
        long dx_dx = (long) a * a;
        long dy_dy = (long) b * b;
        // The shift brings the squared sum back to a single fixed scale, so sqrtLong() returns a
        // fixed-point length.
        return sqrtLong((dx_dx + dy_dy + (fixedHalf)) >> GameConfig.fixedShift);
    }

    /**
     * 2D cross product in fixed-point: ab0*bc1 - bc0*ab1.
     */
    static final int fixedCross(int ab0, int ab1, int bc0, int bc1) {
        return fixedMul(ab0, bc1) - fixedMul(bc0, ab1);
    }

    /**
     * 2D dot product: a*c + b*d in fixed-point.
     */
    static final int fixedDot(int a, int b, int c, int d) {
        return fixedMul(a, c) + fixedMul(b, d);
    }

    /**
     * Multiplies a fixed-point angle by 180 / π.
     */
    static final int toRadians(int angle) {
        return fixedMul(angle, radiansFactor);
    }

    /**
     * Divides a fixed-point angle by 180 / π.
     */
    static final int fromRadians(int radian) {
        return fixedDiv(radian, radiansFactor);
    }

    /**
     * Multiplies by 180 / π and then by turnUnits / 360 (fixed-point).
     */
    static final int toDegrees(int angleUnits) {
        return fixedMul(fixedMul(angleUnits, radiansFactor), degreesFactor);
    }

    /**
     * Convert degrees to game angle-units (fixed-point).
     */
    static final int fromDegrees(int degree) {
        return fixedMul(degree, degreesFactor);
    }

    /**
     * Foot of the perpendicular from (l2pos0x, l2pos0y) onto the line through (l1pos0x, l1pos0y) and (l1pos1x, l1pos1y).
     * Stores it in resultX/resultY and returns its distance to (l2pos0x, l2pos0y).
     */
    static int lineIntersection(int l1pos0x, int l1pos0y, int l1pos1x, int l1pos1y,
            int l2pos0x, int l2pos0y) {
        int x2, x1, y2, y1;
        int x3, y3;
        x1 = l1pos0x;
        y1 = l1pos0y;
        x2 = l1pos1x;
        y2 = l1pos1y;
        x3 = l2pos0x;
        y3 = l2pos0y;
        final int xdif = x1 - x2;
        final int ydif = y1 - y2;
        int x, y;
        // Axis-aligned lines are handled apart: a vertical line has no slope, and a horizontal one
        // gives the perpendicular no slope.
        if (xdif == 0) {
            // vertical line
            x = x1;
            y = y3;
        } else if (ydif == 0) {
            // horizontal line
            x = x3;
            y = y1;
        } else {
            // line: y = m * x + t1
            final int m = fixedDiv(ydif, xdif);
            // Slopes are fixed-point while coordinates keep the caller's units. Each fixedMul() or
            // fixedDiv() removes one scale factor, so t1, t2, x and y stay in coordinate units.
            final int t1 = y1 - fixedMul(m, x1);

            // perpendicular through p3: y = m2 * x + t2
            final int m2 = -fixedDiv(xdif, ydif);
            final int t2 = y3 - fixedMul(m2, x3);

            // x is where the line and its perpendicular (slope -1/m) through the point meet.
            x = fixedDiv(t1 - t2, m2 - m);
            y = fixedMul(m, x) + t1;
        }
        resultX = x;
        resultY = y;
        return ImageEffects.fixedLength(x - l2pos0x, y - l2pos0y);
    }
}
