/*
 * Handles List values whose items are managed by another TypeEngine. It validates size, null
 * items, each item and duplicates, and it copies lists item by item. It also builds a delta
 * between two lists. The delta pairs items across the lists by deltaId for ModelObject items and
 * by the item itself otherwise. It then records moves, content changes, removals and additions as
 * IndexedItemDeltas, and itemTypeEngine decides what each item delta contains. getHandledType
 * reports ArrayList.
 */
package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ComplexModelObject;
import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.IndexedItemDelta;
import selveria.cfmu.common.iem.delta.IntTypeDelta;
import selveria.cfmu.common.iem.delta.ListTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.CollectionTypeValidationError;
import selveria.cfmu.common.iem.validation.IndexedItemValidationError;
import selveria.cfmu.common.iem.validation.ListTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ListTypeEngine
        extends CollectionTypeEngine
{
    /**
     * Engine used for validate, deepCopy, deepEquals and delta on individual items.
     */
    private TypeEngine itemTypeEngine;
    private boolean allowsNullItems;
    private boolean preventsDuplicateItems;

    public ListTypeEngine(TypeEngine itemTypeEngine) {
        // Convenience form with no size bounds, null items allowed and duplicates allowed.
        this(null, null, null, null, Boolean.TRUE, Boolean.FALSE, itemTypeEngine);
    }

    public ListTypeEngine(Integer minSize,
                          Integer maxSize,
                          Boolean minSizeExclusive,
                          Boolean maxSizeInclusive,
                          Boolean allowsNullItems,
                          Boolean preventsDuplicateItems,
                          TypeEngine itemTypeEngine)
    {
        super(minSize, maxSize, minSizeExclusive, maxSizeInclusive);
        this.itemTypeEngine = itemTypeEngine;
        // A null flag counts as false.
        this.allowsNullItems = allowsNullItems != null && allowsNullItems;
        this.preventsDuplicateItems = preventsDuplicateItems != null && preventsDuplicateItems;
    }

    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        return ArrayList.class;
    }

    @Override
    public boolean deepEquals(Object left, Object right, EqualsContext context) {
        // Uses List.equals, so items compare by their own equals rather than through
        // itemTypeEngine.deepEquals.
        boolean equals = left == right;
        if (!equals && left != null && right != null) {
            equals = left.equals(right);
        }

        return equals;
    }

    /**
     * A null list returns null, and a size violation is returned alone without checking any item.
     * Otherwise a null item is a violation only when null items are disallowed, and a non-null
     * item goes to itemTypeEngine.validate. For example, [a, null, b] with nulls disallowed gives
     * one item error at index 1.
     */
    @Override
    public TypeValidationError validate(Object listObject, ValidateContext context, NMVersion version) {
        ListTypeValidationError error = null;
        if (listObject != null) {
            List<?> list = (List) listObject;
            error = (ListTypeValidationError) this.validateSize(list.size());
            if (error == null) {
                List<IndexedItemValidationError> itemErrorList = null;
                int itemCount = list.size();

                for (int i = 0; i < itemCount; ++i) {
                    Object item = list.get(i);
                    IndexedItemValidationError itemError = null;
                    if (item == null) {
                        if (!this.allowsNullItems) {
                            itemError = new IndexedItemValidationError();
                            itemError.setItemIndex(i);
                            itemError.setNullViolation(Boolean.TRUE);
                        }
                    } else {
                        TypeValidationError itemTypeError = this.itemTypeEngine.validate(item, context, version);
                        if (itemTypeError != null) {
                            itemError = new IndexedItemValidationError();
                            itemError.setItemIndex(i);
                            itemError.setItemValidationError(itemTypeError);
                        }
                    }

                    if (itemError != null) {
                        if (itemErrorList == null) {
                            itemErrorList = new ArrayList();
                        }

                        itemErrorList.add(itemError);
                    }
                }

                if (itemErrorList != null) {
                    IndexedItemValidationError[] itemErrors = new IndexedItemValidationError[itemErrorList.size()];
                    itemErrorList.toArray(itemErrors);
                    // error is still null here, because items are checked only after the size
                    // check passed.
                    error = new ListTypeValidationError();
                    error.setItemValidationErrors(itemErrors);
                }

                // The duplicate flag joins any item errors on the same error object.
                if (this.preventsDuplicateItems && containsDuplicates(list, new EqualsContext(context.getModelType()))) {
                    if (error == null) {
                        error = new ListTypeValidationError();
                    }

                    error.setDuplicateItemsViolation(Boolean.valueOf(true));
                }
            }
        }

        return error;
    }

    /**
     * Checks every pair i < j and stops at the first hit. Two items match when both are
     * ComplexModelObjects that deepEquals agrees on, when they are the same reference (so two
     * nulls match), or when equals says so.
     */
    private boolean containsDuplicates(Object listObject, EqualsContext context) {
        boolean duplicates = false;
        List<?> list = (List) listObject;

        for (int i = 0; i < list.size(); ++i) {
            Object o1 = list.get(i);

            for (int j = i + 1; j < list.size(); ++j) {
                Object o2 = list.get(j);
                if (o1 instanceof ComplexModelObject && o2 instanceof ComplexModelObject &&

                        ((ComplexModelObject) o1).deepEquals((ComplexModelObject) o2, context)
                        || o1 == o2 || o1 != null && o1.equals(o2)) {
                    duplicates = true;
                    break;
                }
            }

            if (duplicates) {
                break;
            }
        }

        return duplicates;
    }

    @Override
    protected CollectionTypeValidationError createCollectionTypeValidationError() {
        return new ListTypeValidationError();
    }

    @Override
    public Object deepCopy(Object srcList, CopyContext context) {
        List<Object> copy = null;
        if (srcList != null) {
            List<?> src = (List) srcList;

            try {
                // The copy has the source's runtime class and is created by the Engine for this
                // context. Any failure, including one from an item copy, is rethrown as
                // EngineException.
                copy = (List) Engine.getInstance(context).newInstance(src.getClass());
                for (Object item : src) {
                    // Every item, null ones included, is copied through itemTypeEngine in source
                    // order.
                    copy.add(this.itemTypeEngine.deepCopy(item, context));
                }

            }
            catch (Exception e) {
                throw new EngineException(e);
            }
        }

        return copy;
    }

    @Override
    public ListTypeDelta delta(Object leftList, Object rightList, DeltaContext context) {
        List<?> left = null;
        List<?> right = null;
        ListTypeDelta delta = null;
        // Identical references, including two nulls, skip all of this and return null at the end.
        if (leftList != rightList) {
            boolean sizeSame;
            if (leftList == null) {
                delta = new ListTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightList == null) {
                delta = new ListTypeDelta();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                left = (List) leftList;
                right = (List) rightList;
                // A size change is recorded first, but item matching still runs, so the delta also
                // shows which items moved, changed, left or arrived.
                sizeSame = left.size() == right.size();
                if (!sizeSame) {
                    delta = new ListTypeDelta();
                    delta.setSizeDelta(IntTypeEngine.instance.delta(left.size(), right.size(), context));
                }
            }

            // Only non-null items are queued on each side, so null items never take part in
            // matching and produce no item delta.
            List<IndexedItemDelta> itemDeltas = null;
            LinkedList<Object> leftRemainingStack = new LinkedList();
            LinkedList<Object> rightRemainingStack = new LinkedList();
            Object itemDelta;
            if (leftList != null) {
                left = (List) leftList;

                // itemDelta holds an iterator here and an IndexedItemDelta further down.
                for (itemDelta = left.iterator(); ((Iterator) itemDelta).hasNext(); ) {
                    Object lo = ((Iterator) itemDelta).next();
                    if (lo != null) {
                        leftRemainingStack.add(lo);
                    }
                }
            }

            if (rightList != null) {
                right = (List) rightList;

                for (itemDelta = right.iterator(); ((Iterator) itemDelta).hasNext(); ) {
                    Object ro = ((Iterator) itemDelta).next();
                    if (ro != null) {
                        rightRemainingStack.add(ro);
                    }
                }
            }

            // Walks the left queue; both loops exit only through the return below, once every left
            // item has been tried.
            Iterator leftRemainingStackIter = leftRemainingStack.iterator();

            while (true) {
                while (true) {
                    Object lo;
                    Object loDeltaId;
                    do {
                        if (!leftRemainingStackIter.hasNext()) {
                            // Any item left unmatched forces delta and itemDeltas to exist before
                            // they are filled.
                            if (!leftRemainingStack.isEmpty() || !rightRemainingStack.isEmpty()) {
                                if (delta == null) {
                                    delta = new ListTypeDelta();
                                }

                                if (itemDeltas == null) {
                                    itemDeltas = new ArrayList();
                                }
                            }

                            IndexedItemDelta itemDelta1;
                            TypeDelta typeDelta;
                            // Unmatched left items are removals, each given as
                            // itemTypeEngine.delta(item, null) at the item's position in the left
                            // list.
                            if (left != null) {
                                leftRemainingStackIter = leftRemainingStack.iterator();

                                while (leftRemainingStackIter.hasNext()) {
                                    lo = leftRemainingStackIter.next();
                                    typeDelta = this.itemTypeEngine.delta(lo, null, context);
                                    itemDelta1 = new IndexedItemDelta();
                                    itemDelta1.setItemIndex(left.indexOf(lo));
                                    itemDelta1.setItemDelta(typeDelta);
                                    itemDeltas.add(itemDelta1);
                                }
                            }

                            // Unmatched right items are additions, each given as delta(null, item)
                            // at its position in the right list; the left iterator variable is
                            // reused for the right queue.
                            leftRemainingStackIter = rightRemainingStack.iterator();

                            while (leftRemainingStackIter.hasNext()) {
                                lo = leftRemainingStackIter.next();
                                typeDelta = this.itemTypeEngine.delta(null, lo, context);
                                itemDelta1 = new IndexedItemDelta();
                                itemDelta1.setItemIndex(right.indexOf(lo));
                                itemDelta1.setItemDelta(typeDelta);
                                itemDeltas.add(itemDelta1);
                            }

                            if (itemDeltas != null) {
                                if (delta == null) {
                                    delta = new ListTypeDelta();
                                }

                                delta.setItemDeltas(itemDeltas.toArray(new IndexedItemDelta[itemDeltas.size()]));
                            }

                            return delta;
                        }

                        lo = leftRemainingStackIter.next();
                        // ModelObjects match by deltaId and other items by themselves. A left item
                        // with a null deltaId is skipped here, stays queued and ends up as a
                        // removal. A right item with a null deltaId never matches and ends up as
                        // an addition.
                        if (lo instanceof ModelObject) {
                            loDeltaId = ((ModelObject) lo).deltaId();
                        } else {
                            loDeltaId = lo;
                        }
                    } while (loDeltaId == null);

                    Iterator rightRemainingStackIter = rightRemainingStack.iterator();

                    while (rightRemainingStackIter.hasNext()) {
                        Object ro = rightRemainingStackIter.next();
                        Object roDeltaId;
                        if (ro instanceof ModelObject) {
                            roDeltaId = ((ModelObject) ro).deltaId();
                        } else {
                            roDeltaId = ro;
                        }

                        // The first right item with an equal id is the match. For left [A, B] and
                        // right [B, A, C] with ids a, b, c and unchanged content, the size goes 2
                        // to 3. A gets an index delta 0 to 1, B gets 1 to 0, and C becomes an
                        // addition at index 2.
                        if (loDeltaId.equals(roDeltaId)) {
                            itemDelta = null;
                            // A position change records both indexes, and the item index is taken
                            // from the right list.
                            if (left != null && right != null && left.indexOf(lo) != right.indexOf(ro)) {
                                if (itemDelta == null) {
                                    itemDelta = new IndexedItemDelta();
                                }

                                IntTypeDelta itemIndexDelta = new IntTypeDelta();
                                itemIndexDelta.setLeft(left.indexOf(lo));
                                itemIndexDelta.setRight(right.indexOf(ro));
                                ((IndexedItemDelta) itemDelta).setItemIndexDelta(itemIndexDelta);
                                ((IndexedItemDelta) itemDelta).setItemIndex(right.indexOf(ro));
                            }

                            // A content difference uses itemTypeEngine.delta(lo, ro) and can share
                            // one IndexedItemDelta with an index change.
                            if (!this.itemTypeEngine.deepEquals(lo, ro, new EqualsContext(context.getModelType()))) {
                                if (itemDelta == null) {
                                    itemDelta = new IndexedItemDelta();
                                }

                                TypeDelta typeDelta = this.itemTypeEngine.delta(lo, ro, context);
                                ((IndexedItemDelta) itemDelta).setItemIndex(right.indexOf(ro));
                                ((IndexedItemDelta) itemDelta).setItemDelta(typeDelta);
                            }

                            if (itemDelta != null) {
                                if (itemDeltas == null) {
                                    itemDeltas = new ArrayList();
                                }

                                itemDeltas.add((IndexedItemDelta) itemDelta);
                            }

                            // Both matched items leave their queues, so each right item pairs with
                            // at most one left item and only unmatched items remain.
                            leftRemainingStackIter.remove();
                            rightRemainingStackIter.remove();
                            break;
                        }
                    }
                }
            }
        }

        // Reached only when both arguments are the same reference.
        return delta;
    }
}
