/*
 * Rebuilds an XMLCoder.Test from the "me" entry of a map, using the same "Test" tag as TestWriter
 * so read finds what write stored.
 */
package de.mimeren.fleppo.player.prototype;

import java.util.Map;

/**
 * For testing purposes.
 *
 */
final class TestReader implements XMLSerializableReader<XMLCoder.Test> {

    @Override
    public String getTagName() {
        return "Test";
    }

    @Override
    public XMLCoder.Test readValues(Map<String,String> values) {
        XMLCoder.Test rval = new XMLCoder.Test();
        rval.me = values.get("me");
        return rval;
    }

}
