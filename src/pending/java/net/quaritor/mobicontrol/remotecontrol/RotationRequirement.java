package net.quaritor.mobicontrol.remotecontrol;

import app.remotecontrol.Rotation;

import rotation.ClockwiseRotationVisitor;
import rotation.CounterClockwiseRotationVisitor;
import rotation.RotationVisitor;
import rotation.UpsideDownRotationVisitor;

/**
 * Maps a rotation code such as "CW" to the visitor that corrects a reported rotation.
 */
public enum RotationRequirement {
    NOT_REQUIRED("NONE") {
        // Has no visitor, so getCorrectedRotation is overridden to return its input; the base
        // version would call the null visitor.
        @Override
        protected RotationVisitor getRotationVisitor() {
            return null;
        }

        @Override
        public int getCorrectedRotation(int rotation) {
            return rotation;
        }
    },
    REQUIRED_CLOCKWISE("CW") {
        @Override
        protected RotationVisitor getRotationVisitor() {
            return new ClockwiseRotationVisitor();
        }
    },
    REQUIRED_COUNTER_CLOCKWISE("CCW") {
        @Override
        protected RotationVisitor getRotationVisitor() {
            return new CounterClockwiseRotationVisitor();
        }
    },
    REQUIRED_UPSIDEDOWN("UPSIDEDOWN") {
        @Override
        protected RotationVisitor getRotationVisitor() {
            return new UpsideDownRotationVisitor();
        }
    };

    final String code;

    /**
     * Case-insensitive match; unknown or null codes give NOT_REQUIRED.
     */
    public static RotationRequirement getFromCode(String code) {
        for (RotationRequirement c : RotationRequirement.values()) {
            if (c.code.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return RotationRequirement.NOT_REQUIRED;
    }

    /**
     * Takes a Rotation ordinal and returns the visitor's result, using a fresh visitor on each
     * call.
     */
    public int getCorrectedRotation(int rotation) {
        RotationVisitor rotationVisitor = getRotationVisitor();
        Rotation.getFromOrdinal(rotation).accept(rotationVisitor);
        return rotationVisitor.getResult();
    }

    protected abstract RotationVisitor getRotationVisitor();

    RotationRequirement(String code) {
        this.code = code;
    }


}
