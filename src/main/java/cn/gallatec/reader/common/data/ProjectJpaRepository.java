package cn.gallatec.reader.common.data;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Project base repository: Spring Data's JpaRepository plus lookups by id and by example that
 * answer null or empty lists instead of throwing. Implemented by {@link ProjectJpaRepositoryImpl}.
 */
@NoRepositoryBean
public interface ProjectJpaRepository<E, ID extends Serializable> extends JpaRepository<E, ID> {

    /**
     * The entity with this id, or null.
     */
    E find(ID id);

    /**
     * Every entity whose non-null properties equal those of the example.
     */
    List<E> find(E example);

    /**
     * Like {@link #find(Object)}, from row offset start, at most size rows.
     */
    List<E> find(E example, Long start, Integer size);

    List<E> find(E example, Long start, Integer size, Sort sort);

    /**
     * The first match in the given order, or null.
     */
    E findFirst(E example, Sort sort);

    long count(E example);

    boolean exists(E example);

    List<E> findByIds(List<ID> ids);

    /**
     * Saves every entity; each gets an id first when it has none.
     */
    List<E> save(List<E> entities);

    /**
     * Inserts when the id is null or unknown; otherwise copies the non-null properties onto the
     * stored row and answers that row.
     */
    E update(E entity);

    List<E> update(List<E> entities);
}
