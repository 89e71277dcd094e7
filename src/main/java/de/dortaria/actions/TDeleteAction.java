/*
 * Records the deletion of another event, identified by targetId. The target is saved as a single
 * PARAM named "Event", holding the braced upper-case UUID, and read back by position. There is no
 * database mapping of its own.
 */
package de.dortaria.actions;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TDeleteAction extends TAction {

    private UUID targetId;

    TDeleteAction() {
    }

    @Override
    public TActionFactory.TActionType getActionType() {
        return TActionFactory.TActionType.Delete;
    }

    @Override
    public Element saveToXml(Document doc) {
        Element rootNode = super.saveToXml(doc);
        rootNode.setAttribute("ShortName", "delete");
        rootNode.setAttribute("NParameters", "1");
        // targetId must be set before saving, since it is dereferenced here.
        rootNode.appendChild(this.createParamNode(doc,
                "Event",
                "{" + this.getTargetId().toString().toUpperCase() + "}"));
        return rootNode;
    }

    @Override
    public void loadFromXml(Element rootNode) {
        super.loadFromXml(rootNode);
        // substring(1, 37) removes the braces; a missing PARAM reads as "" and throws.
        this.setTargetId(UUID.fromString(this.readParameter(rootNode, 0).substring(1, 37)));
    }

    public UUID getTargetId() {
        return targetId;
    }

    public void setTargetId(UUID targetId) {
        this.targetId = targetId;
    }
}
