package com.bravotro.module.standard.widget.keyboard;

import com.bravotro.module.standard.widget.keyboard.utils.EmoticonBase;

/**
 * A set of emoticons to load: a path (an assets directory for {@link EmoticonBase.Scheme#ASSETS})
 * and where it lives.
 */
public class EmoticonEntity {
    private final String path;
    private final EmoticonBase.Scheme scheme;

    public EmoticonEntity(String path, EmoticonBase.Scheme scheme) {
        this.path = path;
        this.scheme = scheme;
    }

    public String getPath() {
        return path;
    }

    public EmoticonBase.Scheme getScheme() {
        return scheme;
    }
}
