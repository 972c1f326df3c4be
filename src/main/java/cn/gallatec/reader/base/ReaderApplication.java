package cn.gallatec.reader.base;

import cn.gallatec.reader.common.data.ProjectJpaRepositoryImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the service layer: repositories, services and the two schedulers.
 */
@SpringBootApplication
@EnableScheduling
@EnableJpaRepositories(repositoryBaseClass = ProjectJpaRepositoryImpl.class)
public class ReaderApplication {

    public static void main(String[] args) {
        SpringApplication.run(ReaderApplication.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * Runs the background work of the services, such as video mixing and uploads.
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService threadPoolAsyncTaskExecutor() {
        return Executors.newFixedThreadPool(4);
    }
}
