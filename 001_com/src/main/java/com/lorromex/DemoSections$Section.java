/*
 * Holds one serializable section made of an id, its script text and a snapshot highlight
 * rectangle, with a toString that prints all three.
 */
package com.lorromex;

import java.awt.Rectangle;
import java.io.Serializable;

class DemoSections$Section implements Serializable {
        public static final long serialVersionUID = 1;
        String id;
        String script;

        Rectangle snapShotHighlight;

        @Override
        public String toString() {
            return "Section{" +
                    "id='" + id + '\'' +
                    ", script='" + script + '\'' +
                    ", snapShotHighlight=" + snapShotHighlight +
                    '}';
        }
    }
