/*
 * Fills the view shown while an endpoint or incident member is dragged. The name goes into the
 * label, the type icon and talkgroup badge go into the first icon row, and the insecure or map
 * badge goes into the second. The Endpoint overload scales every icon to a fixed height through
 * createImageView. The IncidentMember overload adds images at their natural size and shows a
 * secure badge where the other shows an insecure one. Both overloads show "No Content" for null.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.ui.IconLoader;

import org.apache.commons.lang3.StringUtils;

public class EndpointDragController
{
    @FXML
    private Label label;

    @FXML
    private HBox iconHbox;
    
    @FXML
    private HBox iconHbox2;

    @FXML
    public void initialize()
    {

    }

    public void setEndpoint(Endpoint endpoint)
    {
        if (endpoint == null)
        {
            label.setText("No Content");
        }
        else
        {
            label.setText(endpoint.getName());
            // The type icon is 32 high, the talkgroup badge 20 and the insecure badge 12. All of
            // them keep their aspect ratio.
            iconHbox.getChildren().add(createImageView(IconLoader.getEndpointIcon(endpoint.getType(), endpoint.getIconIndex()), 32));            
            // StringUtils.contains returns false for a null capability, so an endpoint without one
            // gets no talkgroup badge.
            if (StringUtils.contains(endpoint.getCapability(),"talkgroup"))
            	iconHbox.getChildren().add(createImageView(IconLoader.getTalkgroupCapableIconDark(), 20));                        	
            if (!endpoint.isSecured())
            	iconHbox2.getChildren().add(createImageView(IconLoader.getEndpointInsecureRed(), 12));            
        }
    }

    /**
     * With preserved ratio, the width follows from the image's own aspect. For example, a 64x48
     * image fitted to height 32 comes out about 42.67 wide.
     */
    private ImageView createImageView(Image image, double height)
    {
        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(height);
        imageView.setPreserveRatio(true);
        return imageView;
    }

    private ImageView createImageView(String image, double height)
    {
        return createImageView(new Image(image), height);
    }

    public void setEndpoint(IncidentMember member)
    {
        if (member != null)
        {
            label.setText(member.getName());
            iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointIcon(member.getType(), member.getIconIndex())));

            if (member.isSecured())
            {
                iconHbox.getChildren().add(new ImageView(IconLoader.getEndpointSecureIcon()));
            }

            if (StringUtils.contains(member.getCapability(), "talkgroup"))
            {
                iconHbox.getChildren().add(new ImageView(IconLoader.getTalkgroupCapableIcon()));
            }

            // isEmpty is true for both null and "", so only a member with a location gets the map
            // badge in the second row.
            if (!StringUtils.isEmpty(member.getLocation()))
            {
                iconHbox2.getChildren().add(new ImageView(IconLoader.getMapCapableIcon()));
            }
        }
        else
        {
            label.setText("No Content");
        }
    }
}
