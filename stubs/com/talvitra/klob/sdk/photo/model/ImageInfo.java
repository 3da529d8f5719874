// Stand-in for the klob SDK's ImageInfo: a picked picture (its path or Uri string), passed in intent extras.
package com.talvitra.klob.sdk.photo.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String path;
}
