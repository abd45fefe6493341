package selveria.cfmu.common.em.engine;

import selveria.cfmu.common.em.ModelObject;
import selveria.cfmu.common.iem.delta.SetItemDelta;
import selveria.cfmu.common.iem.delta.SetTypeDelta;
import selveria.cfmu.common.iem.delta.TypeDelta;
import selveria.cfmu.common.iem.validation.CollectionTypeValidationError;
import selveria.cfmu.common.iem.validation.SetTypeValidationError;
import selveria.cfmu.common.iem.validation.TypeValidationError;
import selveria.cfmu.cua.NMVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * {@link TypeEngine} for types defining set of objects (like collection but without duplicates).
 * 
 */
public final class SetTypeEngine extends CollectionTypeEngine {
    private TypeEngine itemTypeEngine;
    private boolean allowsNullItem;

    /**
     * Unconstrained set engine: no size bounds, and null items allowed.
     */
    public SetTypeEngine(TypeEngine itemTypeEngine) {
        this(null, null, null, null, Boolean.TRUE, itemTypeEngine);
    }

    /**
     * @param itemTypeEngine type engine for handling the type of the set items.
     * @param allowsNullItem whether null items are allowed; defaults to {@code false} if set to {@code null}.
     */
    public SetTypeEngine(Integer minSize, Integer maxSize, Boolean minSizeExclusive, Boolean maxSizeInclusive,
            Boolean allowsNullItem, TypeEngine itemTypeEngine) {
        super(minSize, maxSize, minSizeExclusive, maxSizeInclusive);
        this.itemTypeEngine = itemTypeEngine;
        // A null flag means null items are rejected.
        this.allowsNullItem = allowsNullItem == null ? false : allowsNullItem.booleanValue();
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.TypeEngine#getHandledType() */
    @Override
    public Class<?> getHandledType(EngineContext<?, ?> context) {
        // Copies and new values are created as HashSet, so item order is never kept.
        return HashSet.class;
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepEquals(java.lang.Object, java.lang.Object, selveria.cfmu.common.em.engine.EqualsContext) */
    @Override
    public boolean deepEquals(Object leftObject, Object rightObject, EqualsContext context) {
        // check for handling one or both of them null first
        boolean equals = leftObject == rightObject;

        // Identity covers both-null; after this, one null side makes the sets unequal.
        if (!equals) {
            // they are not the same instance, compare set items
            Set<?> left = (Set<?>) leftObject;
            Set<?> right = (Set<?>) rightObject;

            if (left != null && right != null) {
                // Compares with the items' own equals/hashCode, not with the item engine's
                // deepEquals.
                equals = left.equals(right);
            } // otherwise they are not equal
        }

        return equals;
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.TypeEngine#validate(java.lang.Object, selveria.cfmu.common.em.engine.ValidateContext, selveria.cfmu.cua.NMVersion) */
    @Override
    public TypeValidationError validate(Object valueObject, ValidateContext context, NMVersion version) {
        // A size error from validateSize stops item validation, so only one kind of error is
        // reported.
        SetTypeValidationError error = null;

        if (valueObject != null) {
            Set<?> value = (Set<?>) valueObject;

            // check that the size is OK
            error = (SetTypeValidationError) validateSize(value.size());

            if (error == null) {
                // size is ok, check every item
                List<TypeValidationError> itemErrorList = null;

                // Items, null included, are passed straight to the item engine; a null item is
                // reported as an error when allowsNullItem is false.
                for (Object item : value) {
                    // validate element
                    TypeValidationError itemTypeError = itemTypeEngine.validate(item, context, version);
                    if (item == null && !allowsNullItem && itemTypeError == null) {
                        itemTypeError = new SetTypeValidationError();
                    }

                    // if there is an error
                    if (itemTypeError != null) {
                        // deal with instantiate or whatever
                        if (itemErrorList == null) {
                            itemErrorList = new ArrayList<TypeValidationError>();
                        }
                        itemErrorList.add(itemTypeError);
                    }
                }

                if (itemErrorList != null) {
                    // create error and add to the set error
                    TypeValidationError[] itemErrors = new TypeValidationError[itemErrorList.size()];
                    itemErrorList.toArray(itemErrors);
                    // A fresh error is created here because an earlier size error would have
                    // skipped this branch.
                    error = new SetTypeValidationError();
                    error.setItemValidationErrors(itemErrors);
                }
            }
        } // a null set is valid

        return error;
    }

    @Override
    protected CollectionTypeValidationError createCollectionTypeValidationError() {
        // Lets the shared size check in the collection engine build an error of the set type.
        return new SetTypeValidationError();
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.TypeEngine#deepCopy(java.lang.Object, selveria.cfmu.common.em.engine.CopyContext) */
    @Override
    public Object deepCopy(Object srcObject, CopyContext context) {
        Set<Object> copy = null;

        if (srcObject != null) {
            // do the copy
            try {
                Set<?> src = (Set<?>) srcObject;
                // The copy has the source's runtime class, not always HashSet, so sorted or linked
                // sets keep their kind.
                copy = Engine.getInstance(context).newInstance(src.getClass());
                for (Object item : src) {
                    // Items are deep-copied one by one; two items that copy to equal values merge,
                    // so the copy can be smaller than the source.
                    copy.add(itemTypeEngine.deepCopy(item, context));
                }
            } catch (Exception e) {
                // Instantiation and item-copy failures are all wrapped in the unchecked
                // EngineException.
                throw new EngineException(e);
            }
        }

        return copy;
    }

    /* (non-Javadoc)
     * @see selveria.cfmu.common.em.engine.TypeEngine#delta(java.lang.Object, java.lang.Object, selveria.cfmu.common.em.engine.DeltaContext) */
    @SuppressWarnings("unchecked")
    @Override
    public SetTypeDelta<Object> delta(Object leftObject, Object rightObject, DeltaContext context) {
        /*
         * Compare 2 sets (A and B) naively: - iterate through A - iterate through B - compare items of A with
         * items from B (in order found) by delta id - if items (x_a,x_b) match, remove items from A and B and
         * create an item delta if their content is different - items not found in B are left as diff (A
         * remained) - items not found in A are left as diff (B remained)
         */
        Set<?> left = null;
        Set<?> right = null;

        SetTypeDelta<Object> delta = null;
        // Identity covers both-null and the same instance; either way no delta is returned.
        if (leftObject != rightObject) {
            if (leftObject == null) {
                delta = new SetTypeDelta<Object>();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
            } else if (rightObject == null) {
                delta = new SetTypeDelta<Object>();
                delta.setNullDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
            } else {
                left = (Set<?>) leftObject;
                right = (Set<?>) rightObject;

                // A size change is recorded, but item matching still runs so that added and
                // removed items are listed.
                if (left.size() != right.size()) {
                    delta = new SetTypeDelta<Object>();
                    delta.setSizeDelta(IntTypeEngine.instance.delta(left.size(), right.size(), context));
                } // else they have the same size
            }

            List<SetItemDelta> itemDeltas = null;

            // 2 mutable copies of each set object items, which we will iterate
            LinkedList<Object> leftRemainingStack = new LinkedList<Object>();
            // Null items are left out of both lists, so a null item is never reported as added or
            // removed.
            LinkedList<Object> rightRemainingStack = new LinkedList<Object>();

            // copy both items sets to mutable stacks
            if (leftObject != null) {
                left = (Set<?>) leftObject;
                for (Object o : left) {
                    if (o != null) {
                        leftRemainingStack.add(o);
                    }
                }
            }

            if (rightObject != null) {
                right = (Set<?>) rightObject;
                for (Object o : right) {
                    if (o != null) {
                        rightRemainingStack.add(o);
                    }
                }
            }

            // iterate both collections for finding matching delta id
            // items and compare their content in order found
            for (Iterator<Object> leftRemainingStackIter = leftRemainingStack.iterator(); leftRemainingStackIter
                    .hasNext();) {
                // next item to match
                Object lo = leftRemainingStackIter.next();
                // lo is not null because null items are not added in delta
                Object loDeltaId = null;
                // Model objects are matched by delta id and other items by value; two items with
                // the same delta id but different content give a content delta, not a remove plus
                // an add.
                if (lo instanceof ModelObject) {
                    loDeltaId = ((ModelObject) lo).deltaId();
                } else {
                    loDeltaId = lo;
                }

                // Quadratic matching: each left item scans the remaining right items and takes the
                // first one with an equal id.
                for (Iterator<Object> rightRemainingStackIter = rightRemainingStack.iterator(); rightRemainingStackIter
                        .hasNext();) {
                    Object ro = rightRemainingStackIter.next();

                    // again, ro is not null
                    Object roDeltaId = null;
                    if (ro instanceof ModelObject) {
                        roDeltaId = ((ModelObject) ro).deltaId();
                    } else {
                        roDeltaId = ro;
                    }

                    // lo and ro are not null and match delta ids
                    if (loDeltaId != null && loDeltaId.equals(roDeltaId)) {
                        SetItemDelta itemDelta = null;

                        // compare deep
                        if (!itemTypeEngine.deepEquals(lo, ro, new EqualsContext(context.getModelType()))) {
                            if (itemDelta == null) {
                                itemDelta = new SetItemDelta();
                            }
                            TypeDelta typeDelta = itemTypeEngine.delta(lo, ro, context);
                            itemDelta.setItem(lo);
                            itemDelta.setItemDelta(typeDelta);
                        } // else if they are equal I do not create any delta object

                        if (itemDelta != null) {
                            if (itemDeltas == null) {
                                itemDeltas = new ArrayList<SetItemDelta>();
                            }
                            itemDeltas.add(itemDelta);
                        }

                        // removes the iterated items from the remaining lists
                        leftRemainingStackIter.remove();
                        // Both matched items are removed, so a right item can match at most one
                        // left item.
                        rightRemainingStackIter.remove();
                        // stop search in ro list
                        break;
                    } // else will keep on searching the right collection for a matching with lo
                }
            }

            // Ensures the delta and list exist before the removed and added loops below append to
            // them.
            if (!leftRemainingStack.isEmpty() || !rightRemainingStack.isEmpty()) {
                if (delta == null) {
                    delta = new SetTypeDelta<Object>();
                }
                if (itemDeltas == null) {
                    itemDeltas = new ArrayList<SetItemDelta>();
                }
            }
            // empty remaining left and right stacks into items list
            for (Iterator<Object> leftRemainingStackIter = leftRemainingStack.iterator(); leftRemainingStackIter
                    .hasNext();) {
                Object lo = leftRemainingStackIter.next();
                SetItemDelta itemDelta = new SetItemDelta();

                itemDelta.setItem(lo);
                // Left-only item: presence goes from true to false, and its content is compared
                // against null.
                itemDelta.setPresenceDelta(BooleanTypeEngine.instance.delta(Boolean.TRUE, Boolean.FALSE, context));
                // the delta is missing the item, compared to null
                itemDelta.setItemDelta(itemTypeEngine.delta(lo, null, context));

                itemDeltas.add(itemDelta);
            }

            for (Iterator<Object> rightRemainingStackIter = rightRemainingStack.iterator(); rightRemainingStackIter
                    .hasNext();) {
                Object ro = rightRemainingStackIter.next();
                SetItemDelta itemDelta = new SetItemDelta();

                itemDelta.setItem(ro);
                // Right-only item: presence goes from false to true.
                itemDelta.setPresenceDelta(BooleanTypeEngine.instance.delta(Boolean.FALSE, Boolean.TRUE, context));
                // the delta is adding the item, compared to null
                itemDelta.setItemDelta(itemTypeEngine.delta(null, ro, context));

                itemDeltas.add(itemDelta);
            }

            // add all together
            if (itemDeltas != null) {
                if (delta == null) {
                    delta = new SetTypeDelta<Object>();
                }
                // Content, removed and added item deltas together form one array in that order.
                delta.setItemDeltas(itemDeltas.toArray(new SetItemDelta[itemDeltas.size()]));
            }
        } // else they are equal
        return delta;
    }
}
