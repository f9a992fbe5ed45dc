/*
 * Turns an XMLCoder.Test into a one-entry map under key "me" and tag "Test", matching TestReader
 * so the value survives a write and read round trip.
 */
package de.mimeren.fleppo.player.prototype;

import java.util.HashMap;
import java.util.Map;

/**
 * For testing purposes.
 * 
 */
final class TestWriter implements XMLSerializableWriter<XMLCoder.Test> {

    @Override
    public String getTagName() {
        return "Test";
    }

    @Override
    public Map<String,String> writeValues(XMLCoder.Test value) {
        Map<String,String> map=new HashMap<String,String>();
        map.put("me",value.me);
        return map;
    }
}
