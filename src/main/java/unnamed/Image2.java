package unnamed;

import javax.microedition.lcdui.Image;

/** An overlay image, by id: /images/overlay<id>.png, a row of square frames. */
public final class Image2 {
    int id;
    Image image;

    static Image2 create(int id) {
        Image image = TitleCanvas.loadImage(new StringBuffer().append("/images/overlay").append(id).append(".png").toString());
        if (image == null) {
            return null;
        }
        Image2 created = new Image2();
        created.id = id;
        created.image = image;
        return created;
    }
}
