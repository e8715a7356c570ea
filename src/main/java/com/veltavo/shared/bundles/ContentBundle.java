package com.veltavo.shared.bundles;

import java.io.Serializable;

/**
 * A piece of content as the content service gives it, handed from screen to screen.
 */
public class ContentBundle implements Serializable {
    public String _id;
    public String _title;
    public String _description;
    public String _imageUrl;
}
