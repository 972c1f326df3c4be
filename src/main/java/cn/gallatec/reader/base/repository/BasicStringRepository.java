package cn.gallatec.reader.base.repository;

import cn.gallatec.reader.common.data.ProjectJpaRepository;

import org.springframework.data.repository.NoRepositoryBean;

/**
 * @Description 基类数据库访问
 */
@NoRepositoryBean
public interface BasicStringRepository<E> extends ProjectJpaRepository<E, String> {
}
