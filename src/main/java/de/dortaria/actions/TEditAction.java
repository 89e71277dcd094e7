/*
 * Carries a replacement for another event in targetAction. Its XML is the target's own element
 * with ShortName changed to "edit", so the id, times and PARAMs written are the target's. Loading
 * fills both this action's common fields and the target's from the same element. targetAction must
 * be set before saving or loading.
 */
package de.dortaria.actions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Edit an existing event.
 */
public class TEditAction extends TAction {

    private TAction targetAction;

    TEditAction() {
    }

    @Override
    public TActionFactory.TActionType getActionType() {
        return TActionFactory.TActionType.Edit;
    }

    @Override
    public Element saveToXml(Document doc) {
        // The edit's own id and times are not written; only the target's are.
        Element rootNode = this.targetAction.saveToXml(doc);
        rootNode.setAttribute("ShortName", "edit");
        return rootNode;
    }

    @Override
    public void loadFromXml(Element rootNode) {
        super.loadFromXml(rootNode);
        this.targetAction.loadFromXml(rootNode);
    }

    public TAction getTargetAction() {
        return targetAction;
    }

    public void setTargetAction(TAction targetAction) {
        this.targetAction = targetAction;
    }
}
