package cn.gallatec.reader.common.data;

import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base repository of the entities with Long ids.
 */
@NoRepositoryBean
public interface BasicRepository<E> extends ProjectJpaRepository<E, Long> {
}
