/*
 * Generic base repository that adds query-by-example lookups with offset, limit and sort, id-list
 * lookups that keep the caller's order, and saves that assign ids. The paged find turns the
 * example into a Specification for SimpleJpaRepository.getQuery, and findFirst builds on it. save
 * gives an entity with a null id a fresh clock-based id and persists it, while update loads the
 * stored row and copies only the non-null properties onto it. The list forms of save and update
 * call the single forms in list order inside one write transaction, overriding the class-wide
 * read-only default.
 */
package cn.gallatec.reader.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.convert.QueryByExamplePredicateBuilder;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.jpa.repository.query.EscapeCharacter;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base class of every repository (registered as repositoryBaseClass). Entities declare @Id
 * without a generator: a Long id is taken from a clock-based counter (unique and increasing
 * within the process), a String id is such a number in decimal (ReplyService.deleteReply takes
 * a reply id as a Long).
 */
@Transactional(readOnly = true)
public class ProjectJpaRepositoryImpl<E, ID extends Serializable> extends SimpleJpaRepository<E, ID>
        implements ProjectJpaRepository<E, ID> {

    /**
     * Last id handed out, shared by every repository instance in the process, so ids stay unique
     * across entity types too.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    private final JpaEntityInformation<E, ?> entityInformation;
    private final EntityManager entityManager;

    public ProjectJpaRepositoryImpl(JpaEntityInformation<E, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
        this.entityInformation = entityInformation;
        this.entityManager = entityManager;
    }

    /**
     * The millisecond clock is shifted left by 10 bits (times 1024), which leaves 1024 ids per
     * millisecond before one call's value runs into the next millisecond's range. If the clock has
     * not moved past the last id, last + 1 is used instead. Example: at millisecond 1000 the
     * candidate is 1024000; a second call in the same millisecond gets 1024001; a call at
     * millisecond 1001 gets 1025024.
     */
    static long nextLongId() {
        long candidate = System.currentTimeMillis() << 10;
        return LAST_ID.accumulateAndGet(candidate, (last, now) -> Math.max(last + 1, now));
    }

    @Override
    public E find(ID id) {
        // A null id answers null instead of passing null to findById.
        return id == null ? null : findById(id).orElse(null);
    }

    @Override
    public List<E> find(E example) {
        return findAll(Example.of(example));
    }

    @Override
    public List<E> find(E example, Long start, Integer size) {
        return find(example, start, size, Sort.unsorted());
    }

    @Override
    public List<E> find(E example, Long start, Integer size, Sort sort) {
        // Matches the example the same way as the Example-based findAll: non-null properties
        // become equality predicates, with the default escape character for string matching.
        Specification<E> spec = (root, query, cb) ->
                QueryByExamplePredicateBuilder.getPredicate(root, cb, Example.of(example), EscapeCharacter.DEFAULT);
        // A null sort is treated as unsorted, so callers may pass null.
        TypedQuery<E> query = getQuery(spec, getDomainClass(), sort == null ? Sort.unsorted() : sort);
        // A null start means the first row. The long offset is cut to int, so offsets above
        // Integer.MAX_VALUE do not fit.
        query.setFirstResult(start == null ? 0 : start.intValue());
        // A null size leaves the row count unlimited.
        if (size != null) {
            query.setMaxResults(size);
        }
        return query.getResultList();
    }

    @Override
    public E findFirst(E example, Sort sort) {
        // Asks for at most one row from offset 0, so the sort decides which match is first.
        List<E> list = find(example, 0L, 1, sort);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public long count(E example) {
        return count(Example.of(example));
    }

    @Override
    public boolean exists(E example) {
        return exists(Example.of(example));
    }

    @Override
    public List<E> findByIds(List<ID> ids) {
        // Null or empty input answers an empty mutable list without querying.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        // Maps each id to its first index in the input, so duplicate ids sort by their first
        // position. The result holds each stored entity once, and ids with no row are simply
        // absent.
        Map<Object, Integer> position = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            position.putIfAbsent(ids.get(i), i);
        }
        List<E> found = new ArrayList<>(findAllById(ids));
        // The database returns rows in its own order; this sort restores the order of the ids
        // argument.
        found.sort(Comparator.comparing(entity -> position.get(entityInformation.getId(entity))));
        return found;
    }

    @Override
    @Transactional
    public <S extends E> S save(S entity) {
        // Only entities without an id get a generated one; any entity that already has an id goes
        // through SimpleJpaRepository.save.
        if (entityInformation.getId(entity) == null) {
            BeanWrapper wrapper = new BeanWrapperImpl(entity);
            String idName = entityInformation.getIdAttribute().getName();
            // A String id type gets the number in decimal text, and any other id type gets the
            // Long itself.
            Object id = String.class.equals(entityInformation.getIdType())
                    ? String.valueOf(nextLongId()) : nextLongId();
            wrapper.setPropertyValue(idName, id);
            // Persisting directly makes this an insert. SimpleJpaRepository.save would now see a
            // non-null id and could merge the entity instead.
            entityManager.persist(entity);
            return entity;
        }
        return super.save(entity);
    }

    @Override
    @Transactional
    public List<E> save(List<E> entities) {
        List<E> saved = new ArrayList<>();
        for (E entity : entities) {
            saved.add(save(entity));
        }
        return saved;
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public E update(E entity) {
        // Assumes the entity's id is of type ID. A null id makes find answer null, so the entity
        // is saved as new with a generated id.
        ID id = (ID) entityInformation.getId(entity);
        E stored = find(id);
        if (stored == null) {
            return save(entity);
        }
        // Collects the names of every readable property whose value is null. These are excluded
        // from the copy, so a partial object changes only the fields it sets. Example: an object
        // with only id and readId set keeps the stored uid.
        BeanWrapper source = new BeanWrapperImpl(entity);
        List<String> nullNames = new ArrayList<>();
        for (java.beans.PropertyDescriptor pd : source.getPropertyDescriptors()) {
            if (source.isReadableProperty(pd.getName()) && source.getPropertyValue(pd.getName()) == null) {
                nullNames.add(pd.getName());
            }
        }
        BeanUtils.copyProperties(entity, stored, nullNames.toArray(new String[0]));
        // Saves the loaded row with the copied values, not the argument, so the returned object is
        // the managed stored instance.
        return super.save(stored);
    }

    @Override
    @Transactional
    public List<E> update(List<E> entities) {
        List<E> updated = new ArrayList<>();
        for (E entity : entities) {
            updated.add(update(entity));
        }
        return updated;
    }
}
